/*
 * Tests the push-message and token-refresh services against the stubbed Firebase classes. Messages
 * are built directly and passed to onMessageReceived, and the posted notifications are read back
 * through the NotificationManager shadow. A message's notification part decides whether anything
 * is posted, and its data map keys travel in the tap intent to CrossPromoMainActivity.
 */
package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belveto.videotoimagegrabber.fcm.MyFirebaseInstanceIDService;
import com.belveto.videotoimagegrabber.fcm.MyFirebaseMessagingService;
import com.belveto.videotoimagegrabber.newscreen.CrossPromoMainActivity;
import com.belveto.videotoimagegrabber.utils.AdIds;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test, so this manager comes from that test's fresh
     * Robolectric application.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messageWithNotificationPartPostsNotificationOpeningPromoScreen() {
        Map<String, String> data = new HashMap<>();
        data.put(AdIds.appPackageNameKey, "com.example.promoted");
        data.put(AdIds.appBannerUrlKey, "http://127.0.0.1:1/banner.png");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The title and body of the notification part become the notification's title and text,
        // while the data map fills the tap intent.
        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("New app", "Try it")));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("default_channel", notification.getChannelId());
        assertEquals(R.drawable.logo, notification.getSmallIcon().getResId());
        assertEquals("New app", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try it", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the intent held inside the PendingIntent that a tap would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CrossPromoMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.promoted", open.getStringExtra(AdIds.appPackageNameKey));
        assertEquals("http://127.0.0.1:1/banner.png", open.getStringExtra(AdIds.appBannerUrlKey));

        // A second message, before the first is tapped, replaces it: its tap opens the second promo.
        data.put(AdIds.appPackageNameKey, "com.example.other");
        data.put(AdIds.appBannerUrlKey, "http://127.0.0.1:1/other.png");
        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("Other", "Also")));
        // getNotification(0) looks up the notification posted with no tag and id 0, so the second
        // message is found under that same id.
        open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("com.example.other", open.getStringExtra(AdIds.appPackageNameKey));
        assertEquals("http://127.0.0.1:1/other.png", open.getStringExtra(AdIds.appBannerUrlKey));
    }

    @Test
    public void messageWithoutNotificationPartPostsNothing() {
        Map<String, String> data = new HashMap<>();
        data.put(AdIds.appPackageNameKey, "com.example.promoted");
        // Data is present but the notification part is null, which must be enough to post nothing.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tokenRefreshReadsTheTokenAndLogsIt() {
        // The stub instance id gives a random UUID token, so only the fixed log message is
        // checked, not the token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        // get(0) is the first entry logged under that tag.
        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
