package com.belveto.videotoimagegrabber.api;

import c.b.f;

import com.belveto.videotoimagegrabber.model.AppConfig;

/**
 * Fetches the cross-promotion app list, resolved against ApiClient's base URL.
 */
public interface CrossPromoApi {

    @f(a = "mobilestores/https/cross_promo_videoapps/cross_promo_videoapps_firstscreen.json") c.b_2<AppConfig> fetchCrossPromoApps();

}
