/*
 * Shared static strings: ad unit and placement ids used by ad setup and share intents, plus keys
 * used both in FCM data payloads and as intent extra names.
 */
package com.belveto.videotoimagegrabber.utils;

public class AdIds {
    public static String facebookAppId="YOUR_FACEBOOK_PLACEMENT_ID";
    public static String admobAdId="YOUR_ADMOB_AD_UNIT_ID";
    public static String admobBannerAdId="YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String admobNativeAdId="YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static String admobSecondAdId="YOUR_ADMOB_SECOND_AD_UNIT_ID";
    public static String interstitialAdId="YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String admobExitAdId="YOUR_ADMOB_EXIT_AD_UNIT_ID";
    public static String crossPromoPrefKey = "fcm_cross_promo_pref";
    /**
     * The same key reads the FCM data map and names the extra given to CrossPromoMainActivity, so
     * both sides must use the same string.
     */
    public static String appPackageNameKey="app_package_name";
    public static String appBannerUrlKey="app_banner_url";
}
