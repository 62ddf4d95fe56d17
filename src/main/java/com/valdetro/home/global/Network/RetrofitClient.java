/*
 * Lazily builds one Retrofit instance against REST_SERVICE_URL with a Gson converter and hands out
 * Api proxies from it. getInstance is synchronized, so concurrent first calls create only one
 * client.
 */
package com.valdetro.home.global.Network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static final String REST_SERVICE_URL = "https://api.quarantine-service.example";
    public static final String REST_SERVICE_URL_LOCATION = "https://location.quarantine-service.example";
    public static final String REST_SERVICE_URL_NOTIFICATIOH = "https://fcm.googleapis.com";

    // Singleton
    private static RetrofitClient mInstance;
    private Retrofit retrofit;
    private RetrofitClient()
    {
        retrofit = new Retrofit.Builder()
                .baseUrl(REST_SERVICE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized RetrofitClient getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new RetrofitClient();
        }
        return mInstance;
    }

    public Api getApi()
    {
        // Each call creates a fresh proxy, but all proxies share the single Retrofit instance and
        // its base URL.
        return retrofit.create(Api.class);
    }
}
