package com.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request. A second put of a name replaces the first value.
 */
public class RequestParams {

	/**
	 * Insertion order is kept in the query and the form. A replaced value keeps its first
	 * position.
	 */
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is dropped without notice and never reaches the request.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	Map<String, String> getParams() {
		return params;
	}

	/**
	 * The parameters as an url-encoded query, "a=1&b=2".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			try {
				// URLEncoder writes a space as '+'.
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return builder.toString();
	}
}
