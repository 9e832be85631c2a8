/*
 * Same parse contract as BaseHandler, but the response is a JSONArray.
 */
package com.util.base;

import org.json.JSONArray;

public abstract class BaseJSONArrayHandler {

    public abstract Object parseJSON(JSONArray response);

}
