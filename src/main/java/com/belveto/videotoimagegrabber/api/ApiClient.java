/*
 * Builds a Retrofit client for the cross-promotion endpoint with Gson conversion. The base URL
 * comes from the crosspromo.baseUrl system property or a built-in default. Each createApi call
 * builds a new Retrofit instance.
 */
package com.belveto.videotoimagegrabber.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static CrossPromoApi createApi(){
        return buildRetrofit().create(CrossPromoApi.class);
    }

    /**
     * Retrofit requires the base URL to end in "/", and it resolves the relative path in
     * CrossPromoApi against it.
     */
    private static Retrofit buildRetrofit() {
        // Create a new Retrofit instance
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("crosspromo.baseUrl", "https://crosspromo.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}
