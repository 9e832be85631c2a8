/*
 * get and post build an OkHttp request, send enqueues it on OkHttp's threads, and deliver posts
 * the outcome to the main looper. There the handler sees onSuccess or onFailure, then onFinish.
 * onStart runs on the calling thread before the request is built. All instances share one client
 * with 10-second connect and read timeouts.
 */
package com.util.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends GET and POST requests off the main thread (OkHttp) and hands the JSON reply to a
 * JsonHttpResponseHandler on the main thread. A reply other than 2xx fails with an
 * HttpResponseException, a reply that is no JSON object with a JSONException.
 */
public class AsyncHttpClient {

	private static final OkHttpClient HTTP = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		String query = params == null ? "" : params.toString();
		// Joins the encoded query with & when the URL already has a query, else with ?. For
		// example, x?a=1 with b=2 gives x?a=1&b=2, and empty params leave the URL unchanged.
		String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		send(new Request.Builder().url(full).get(), handler);
	}

	public void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				body.add(entry.getKey(), entry.getValue());
			}
		}
		send(new Request.Builder().url(url).post(body.build()), handler);
	}

	private void send(Request.Builder builder, final JsonHttpResponseHandler handler) {
		// Runs synchronously on the caller's thread, so it comes before every other callback.
		handler.onStart();
		final Request request;
		try {
			request = builder.build();
		} catch (IllegalArgumentException e) {
			deliver(handler, null, e, null);
			return;
		}
		HTTP.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(handler, null, e, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body = null;
				try {
					// The body is read fully before the status check, so an error reply's text
					// still reaches onFailure.
					body = response.body() == null ? "" : response.body().string();
					if (!response.isSuccessful()) {
						deliver(handler, null, new HttpResponseException(response.code(), response.message()), body);
						return;
					}
					// nextValue accepts any JSON value, so an array, string or number reply goes
					// to failure; an empty body throws JSONException.
					Object json = new JSONTokener(body).nextValue();
					if (json instanceof JSONObject) {
						deliver(handler, (JSONObject) json, null, body);
					} else {
						deliver(handler, null, new JSONException("Not a JSON object: " + body), body);
					}
				} catch (IOException | JSONException e) {
					deliver(handler, null, e, body);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void deliver(final JsonHttpResponseHandler handler, final JSONObject json,
			final Throwable error, final String content) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					handler.onSuccess(json);
				} else {
					handler.onFailure(error, content);
				}
				handler.onFinish();
			}
		});
	}
}
