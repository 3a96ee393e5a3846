// Stand-in for the ad helper library's AdmobAds: no ads are served here, so it does nothing.
package com.facebook.android;

import android.content.Context;

public class AdmobAds {
    public AdmobAds(Context context) {
    }
}
