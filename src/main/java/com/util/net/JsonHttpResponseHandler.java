package com.util.net;

import org.json.JSONObject;

/**
 * Receives the result of an AsyncHttpClient request on the main thread: onStart, then onSuccess
 * with the reply's JSON object or onFailure with the error and the reply text, then onFinish.
 */
public class JsonHttpResponseHandler {

	/**
	 * Every callback does nothing here; a subclass overrides only the ones it needs.
	 */
	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(JSONObject response) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
