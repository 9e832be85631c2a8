/*
 * Builds the Retrofit proxy of RetrofitRequestInterface on first use, decoding response bodies
 * with Gson, and returns that same cached proxy on every later call.
 */
package com.le4.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one client of the market's API at NetApi.NETAPI.
 */
public class RetrofitUtils {

    private static RetrofitRequestInterface instance;

    /**
     * Synchronized so that concurrent first calls build only one proxy.
     */
    public static synchronized RetrofitRequestInterface getInstance() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl(NetApi.NETAPI)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RetrofitRequestInterface.class);
        }
        return instance;
    }
}
