package com.belveto.videotoimagegrabber.api;

import c.m;

public class ApiClient {

    public static CrossPromoApi createApi(){
        return buildRetrofit().a(CrossPromoApi.class);
    }

    /**
     * Each call builds a new instance. The base URL must end with a slash.
     */
    private static m buildRetrofit() {
        // Create a new Retrofit instance
        return new m.a_2()
                .a("https://crosspromo.example/")
                .a(c.a.a.a_2.a())
                .a();
    }

}
