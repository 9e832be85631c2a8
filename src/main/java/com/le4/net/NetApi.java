/*
 * Holds the server base URL and the endpoint URLs built by appending script names to it.
 */
package com.le4.net;

/**
 * @function: 请求api
 */
public class NetApi {
    public static final String NETAPI = "http://api.appstore.example/";

    public static final String NETAPI_INDEX = NETAPI + "index.php";

    public static final String STAT_INDEX = NETAPI+"stat.php";

    public static final String FEEDBACK = NETAPI+"feedback.php";

}
