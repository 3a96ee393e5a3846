/*
 * Turns incoming Firebase Cloud Messaging messages into a notification that opens the
 * cross-promotion screen when tapped. onMessageReceived takes the promoted app's package and
 * banner URL from the data payload. Only when the message also has a notification part does it
 * pass these, with that part's title and body, to sendNotification. sendNotification puts both
 * values as extras on an intent for CrossPromoMainActivity, wraps the intent in a PendingIntent
 * and posts the notification, creating the channel first on Android 8.0 and later.
 */
package com.belveto.videotoimagegrabber.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belveto.videotoimagegrabber.R;
import com.belveto.videotoimagegrabber.utils.AdIds;
import com.belveto.videotoimagegrabber.newscreen.CrossPromoMainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("AbsWorkoutFCM", "From: " + remoteMessage.getFrom());

        String appPackage=null;
        String appBannerUrl=null;
        // The banner URL is read only when the package key is present; otherwise both stay null,
        // and the opened screen gets null extras.
        if (remoteMessage.getData().size() > 0) {
            Log.d("AbsWorkoutFCM", "Message data payload: " + remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();
            if (map.containsKey(AdIds.appPackageNameKey)) {
                appPackage = map.get(AdIds.appPackageNameKey);
                appBannerUrl=map.get(AdIds.appBannerUrlKey);
            }
        }

        // A data-only message is logged but shows nothing, because only the notification part
        // leads to sendNotification.
        if (remoteMessage.getNotification() != null) {
            Log.d("AbsWorkoutFCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(appPackage,appBannerUrl, remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
        }
    }

    private void sendNotification(String appPackage,String appBannerUrl, String messageBody,String messageTitle) {
        Intent intent = new Intent(this, CrossPromoMainActivity.class);
        intent.putExtra(AdIds.appPackageNameKey, appPackage);
        intent.putExtra(AdIds.appBannerUrlKey,appBannerUrl);
        // If CrossPromoMainActivity is already in the task, the activities above it are closed
        // before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap fire once. The fixed request code 0 is shared by every
        // notification from here, so FLAG_UPDATE_CURRENT puts this message's extras into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder and the channel created below share this id; versions before Android 8.0
        // ignore it.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists adds no second channel, so doing this on
            // every message creates nothing new.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
