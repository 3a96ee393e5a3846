/*
 * Robolectric tests of CrossPromoMainActivity and what it drives: the loading overlay and promo
 * header, offline behaviour, the promo grid and exit dialog fed from an in-process HttpServer,
 * storage permissions and the video chooser, the checks on a picked video, FileUtils' document
 * URIs, the push promo dialog, and install logging. The activity builds its promo URL from the
 * "crosspromo.baseUrl" system property. startWithPromoList points that property at a local server,
 * and stopServer restores the value after each test. The tap helper dispatches down and up events
 * through the RecyclerView, so AppItemClickListener's gesture detection handles them as it would a
 * real tap.
 */
package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belveto.videotoimagegrabber.activities.FrameExtractActivity;
import com.belveto.videotoimagegrabber.newscreen.CrossPromoMainActivity;
import com.belveto.videotoimagegrabber.utils.AdIds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String OWN = "com.belveto.videotoimagegrabber";
    /**
     * Each array also lists this app's own package. The app drops that entry, so the grid shows 2
     * of 3 apps and the dialog 1 of 2.
     */
    private static final String PROMO_JSON = "{\"item_array\":["
            + "{\"app_name\":\"Alpha\",\"app_package\":\"com.example.alpha\"},"
            + "{\"app_name\":\"Self\",\"app_package\":\"" + OWN + "\"},"
            + "{\"app_name\":\"Beta\",\"app_package\":\"com.example.beta\"}],"
            + "\"item_array_dialog\":["
            + "{\"app_name\":\"Gamma\",\"app_package\":\"com.example.gamma\"},"
            + "{\"app_name\":\"Self\",\"app_package\":\"" + OWN + "\"}]}";
    /**
     * The grid opens a store page whose URL is this prefix plus the package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, so stopServer can put back the value the build configured.
     */
    private final String defaultBaseUrl = System.getProperty("crosspromo.baseUrl");
    private HttpServer server;

    @After
    public void stopServer() {
        System.setProperty("crosspromo.baseUrl", defaultBaseUrl);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * No server runs here, so the fetch fails and the grid gets no adapter.
     */
    @Test
    public void startStretchesOverlayThenShowsPromoHeaderAndGridOnceTheLoadingAdFails() {
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.ad_loading_layout);

        // The overlay is stretched to the activity's screenHeight field.
        assertEquals(activity.screenHeight, overlay.getLayoutParams().height);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recyclerView).getVisibility());
        // Nothing serves the promo list here: the failed fetch leaves the grid empty.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_crosspromtion)).getAdapter());
    }

    @Test
    public void offlineStartKeepsPromoHiddenAndAppBarUndraggable() {
        // Goes offline before the activity is built, so its start already sees no active network.
        goOffline();
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recyclerView).getVisibility());
        AppBarLayout appBar = activity.findViewById(R.id.appBarLayout);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A false answer
        // to a down event means the app bar never starts a drag.
        assertFalse(behavior.onInterceptTouchEvent((CoordinatorLayout) appBar.getParent(), appBar,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void promoGridShowsOtherAppsSavesDialogListAndOpensStorePage() throws Exception {
        CrossPromoMainActivity activity = startWithPromoList();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);

        // 3 grid entries minus the app's own = 2.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.app_name)).getText().toString());
        // The dialog array is saved under "user"/"json_string" with the own package already
        // removed.
        String saved = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("json_string", "");
        assertTrue(saved.contains("com.example.gamma"));
        assertFalse(saved.contains(OWN));

        // A tap on the second tile opens the browser store page for com.example.beta.
        tap(grid, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE + "com.example.beta"), store.getData());

        // Offline, a tap starts nothing and only shows the toast.
        goOffline();
        tap(grid, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHidesOverlayThenOpensExitDialogWithPromoRow() throws Exception {
        CrossPromoMainActivity activity = startWithPromoList();
        View overlay = activity.findViewById(R.id.ad_loading_layout);
        // The overlay is forced visible so the first back press has something to hide.
        overlay.setVisibility(View.VISIBLE);

        // The first back press only hides the overlay and opens no dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's row lay out its tiles, so tap can find child 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView row = dialog.findViewById(R.id.recycler);
        // Gamma plus the own package = 1 tile.
        assertEquals(1, row.getAdapter().getItemCount());
        tap(row, 0);
        assertEquals(Uri.parse(STORE + "com.example.gamma"), shadowOf(activity).getNextStartedActivity().getData());
        // Opening a store page from the dialog does not leave the app.
        assertFalse(activity.isFinishing());

        // btnYes both dismisses the dialog and finishes the activity.
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutPromoListLeaves() {
        // Without a fetched list there is no dialog content, so back leaves at once.
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryAsksForStoragePermissionsThenOpensVideoChooser() {
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        // Without the storage permissions, the click requests them with code 103.
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        // Drains whatever the first click started, so the read after the grant sees only the
        // chooser.
        shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The shadow grant is what checkSelfPermission reads, and the callback delivers the same
        // outcome to the activity.
        activity.onRequestPermissionsResult(103, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("video/*", content.getType());
        Intent pick = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // With the permissions held, the click goes straight to the chooser.
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pickedVideoOpensFrameScreenOnlyWhenReadableLongEnoughAndSupported() {
        Uri mediaUri = Uri.parse("content://media/external/video/media/7");
        // The content URI resolves to the path in its row's _data column, the path that FileUtils
        // reads for plain content: URIs.
        shadowOf(app.getContentResolver()).setCursor(mediaUri, TestSupport.mediaRow(7, "/sdcard/clip.mp4"));
        addVideo("/sdcard/clip.mp4", "5000");
        addVideo("/sdcard/clip.wmv", "5000");
        // 900 ms gives a video that is readable but too short.
        addVideo("/sdcard/short.mp4", "900");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();

        // Both a file: URI and the media content URI open the frame screen with the resolved path.
        Intent opened = pick(activity, Uri.parse("file:///sdcard/clip.mp4"));
        assertEquals(FrameExtractActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", opened.getStringExtra("videoPath"));
        assertEquals("/sdcard/clip.mp4", pick(activity, mediaUri).getStringExtra("videoPath"));

        // The .wmv extension is rejected before any length check.
        assertNull(pick(activity, Uri.parse("file:///sdcard/clip.wmv")));
        assertEquals("Supports mp4,3gp,mkv and avi videos only...", ShadowToast.getTextOfLatestToast());
        assertNull(pick(activity, Uri.parse("file:///sdcard/short.mp4")));
        assertEquals("Unsupported file...", ShadowToast.getTextOfLatestToast());
        // No metadata is registered for broken.mp4, so reading it fails and the picked video is
        // reported as corrupted.
        assertNull(pick(activity, Uri.parse("file:///sdcard/broken.mp4")));
        assertEquals("Corrupted file...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerDocumentUrisResolveToTheirFiles() {
        String storage = "com.android.externalstorage.documents", downloads = "com.android.providers.downloads.documents",
                media = "com.android.providers.media.documents";
        // Registering a provider for each authority lets DocumentsContract.isDocumentUri recognise
        // document URIs built with it.
        for (String authority : new String[]{storage, downloads, media}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = authority;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        // The "video:7" document queries this URI with _id=?, and the shadow returns the cursor
        // registered for the URI.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestSupport.mediaRow(7, "/sdcard/Movies/clip.mp4"));

        // "primary:Movies/clip.mp4" splits at its first colon into "primary" and
        // "Movies/clip.mp4", and the second part is appended to the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/clip.mp4",
                FileUtils.getPathFromUri(app, DocumentsContract.buildDocumentUri(storage, "primary:Movies/clip.mp4")));
        // For "raw:", everything after the first colon is used as the path.
        assertEquals("/sdcard/Download/clip.mp4",
                FileUtils.getPathFromUri(app, DocumentsContract.buildDocumentUri(downloads, "raw:/sdcard/Download/clip.mp4")));
        assertEquals("/sdcard/Movies/clip.mp4", FileUtils.getPathFromUri(app, DocumentsContract.buildDocumentUri(media, "video:7")));
        // A volume id other than "primary" gives null.
        assertNull(FileUtils.getPathFromUri(app, DocumentsContract.buildDocumentUri(storage, "1234-5678:Movies/clip.mp4")));
    }

    @Test
    public void pushExtrasShowPromoDialogWhoseBannerOpensMarketAndIsLogged() {
        // Nothing listens on port 1 of the loopback address, so the banner load cannot succeed.
        Intent launch = promoIntent().putExtra(AdIds.appBannerUrlKey, "http://127.0.0.1:1/banner.png");
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class, launch).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.example.promoted", promotedPackage());
        // Waits for the close control to become visible before tapping the banner.
        TestSupport.idleUntil(() -> dialog.findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);

        dialog.findViewById(R.id.image).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The banner opens a market: URL, unlike the grid's browser store URL.
        assertEquals(Uri.parse("market://details?id=com.example.promoted"), market.getData());
        assertFalse(dialog.isShowing());
        TestSupport.assertAnalytics("com.example.promoted", "clicked");
    }

    @Test
    public void newIntentShowsPromoDialogOnlyWithBothExtras() {
        // The package extra alone shows no dialog and stores nothing.
        ActivityController<CrossPromoMainActivity> controller = Robolectric.buildActivity(CrossPromoMainActivity.class,
                promoIntent()).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(promotedPackage());

        // The "type" and "message" extras only toast the message.
        controller.newIntent(new Intent().putExtra("type", "test type").putExtra("message", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Picasso's singleton outlives the test, with this load still pending: another URL keeps the
        // next test's banner from joining it.
        controller.newIntent(promoIntent().putExtra(AdIds.appBannerUrlKey, "http://127.0.0.1:1/other-banner.png"));
        // With both extras, newIntent shows the dialog and stores the package, just as a launch
        // does.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.promoted", promotedPackage());
    }

    @Test
    public void installOfThePromotedPackageIsLogged() {
        // Starting the activity registers the package-added receiver.
        Robolectric.buildActivity(CrossPromoMainActivity.class).setup();
        app.getSharedPreferences(AdIds.crossPromoPrefKey, Context.MODE_PRIVATE).edit()
                .putString("appPackageNameFromFCM", "com.example.promoted").commit();

        // A package other than the stored one is not logged.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        // Only the stored package gets an "installed" event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.assertAnalytics("com.example.promoted", "installed");
    }

    private Intent promoIntent() {
        return new Intent(app, CrossPromoMainActivity.class).putExtra(AdIds.appPackageNameKey, "com.example.promoted");
    }

    private String promotedPackage() {
        return app.getSharedPreferences(AdIds.crossPromoPrefKey, Context.MODE_PRIVATE).getString("appPackageNameFromFCM", null);
    }

    private void goOffline() {
        // With no active default network, the app treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    private CrossPromoMainActivity startWithPromoList() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back into the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context path is the promo file's path under the base URL, which must end in "/".
        server.createContext("/mobilestores/https/cross_promo_videoapps/cross_promo_videoapps_firstscreen.json", exchange -> {
            byte[] body = PROMO_JSON.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("crosspromo.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        // Returns only after the grid has laid out at least one tile, so callers can read and tap
        // children.
        TestSupport.idleUntil(() -> grid.getChildCount() > 0);
        return activity;
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        // Aims at the child's centre, in the list's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down at the same point, well within the tap timeout,
        // so the detector reports a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void addVideo(String path, String durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // getFrameAtTime takes microseconds, so the frame sits at half the duration: 5000 ms gives
        // 2500000 µs, or 2.5 s.
        ShadowMediaMetadataRetriever.addFrame(path, Long.parseLong(durationMs) * 500,
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    }

    /** Picks a video through the gallery's chooser; returns the activity that opened, or null. */
    private static Intent pick(Activity activity, Uri picked) {
        // With the permissions already granted, the click starts the chooser directly.
        activity.findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Null when the picked video was rejected and nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
