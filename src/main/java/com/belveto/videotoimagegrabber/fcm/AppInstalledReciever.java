package com.belveto.videotoimagegrabber.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belveto.videotoimagegrabber.utils.AdIds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Registered by CrossPromoMainActivity for package-added broadcasts. When the added package is the
 * one last promoted from a push message, the install is logged like the banner's click.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String addedPackage = intent.getData().getSchemeSpecificPart();
        String promotedPackage = context.getSharedPreferences(AdIds.crossPromoPrefKey, Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        if (addedPackage.equals(promotedPackage)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, promotedPackage);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }
}
