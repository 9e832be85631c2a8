/*
 * Same single-method JSONObject parse callback as BaseHandler, under another type.
 */
package com.util.base;

import org.json.JSONObject;

public abstract class BaseJSONObjectHandler {

    public abstract Object parseJSON(JSONObject response);

}
