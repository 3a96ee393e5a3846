/*
 * Declares the single GET call that fetches the cross-promotion app list, which the Gson converter
 * installed by ApiClient decodes into AppConfig.
 */
package com.belveto.videotoimagegrabber.api;

import retrofit2.Call;
import retrofit2.http.GET;

import com.belveto.videotoimagegrabber.model.AppConfig;

public interface CrossPromoApi {

    @GET("mobilestores/https/cross_promo_videoapps/cross_promo_videoapps_firstscreen.json") Call<AppConfig> fetchCrossPromoApps();

}
