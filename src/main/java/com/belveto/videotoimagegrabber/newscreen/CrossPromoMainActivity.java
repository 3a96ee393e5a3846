/*
 * Main screen that lets the user pick a video and passes its file path to FrameExtractActivity,
 * while showing cross-promotion content and AdMob interstitials around it. onCreate sizes a
 * full-screen loading overlay, starts a launch interstitial, fetches promoted apps with Retrofit
 * into a three-column grid, and registers a receiver for package-install broadcasts, which
 * onDestroy unregisters. When the launch interstitial closes or fails, handleFcmIntent reads a
 * package name and banner URL from the launch intent and, if both are present, shows a full-screen
 * promo dialog; onNewIntent does the same for later intents. Back presses first hide the overlay,
 * then show an exit dialog of promo apps when online and loaded. Picked videos are checked for
 * duration and extension in onActivityResult before the frame screen starts and the reusable
 * interstitial is shown.
 */
package com.belveto.videotoimagegrabber.newscreen;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.facebook.android.AdmobAds;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belveto.videotoimagegrabber.AppItemClickListener;
import com.belveto.videotoimagegrabber.FileUtils;
import com.belveto.videotoimagegrabber.PromoAdapter;
import com.belveto.videotoimagegrabber.R;
import com.belveto.videotoimagegrabber.activities.FrameExtractActivity;
import com.belveto.videotoimagegrabber.api.ApiClient;
import com.belveto.videotoimagegrabber.utils.AdIds;
import com.belveto.videotoimagegrabber.model.AppConfig;
import com.belveto.videotoimagegrabber.model.AppItem;
import com.belveto.videotoimagegrabber.model.DialogAppItem;
import com.belveto.videotoimagegrabber.fcm.AppInstalledReciever;

import java.util.ArrayList;
import java.util.List;

public class CrossPromoMainActivity extends AppCompatActivity implements View.OnClickListener {

    private Context appContext;
    /**
     * Filled from the display metrics in onCreate before initAdLoadingLayout runs; they size the
     * loading overlay and the FCM banner image.
     */
    public int screenWidth, screenHeight;
    /**
     * interstitialAd is reused: its close listener reloads it, so an ad is ready after each video
     * pick. loadingInterstitialAd is shown once at launch, and onStop sets it to null.
     */
    private InterstitialAd interstitialAd, loadingInterstitialAd;
    private LayoutInflater layoutInflater;
    private boolean adShownFlag = false;
    private int unusedCounter = 0;
    RecyclerView dialogRecyclerView;
    RecyclerView recyclerView;
    LinearLayoutManager dialogLayoutManager;
    PromoAdapter dialogAdapter;
    /**
     * Registered near the end of onCreate and unregistered in onDestroy; it stays null when
     * onCreate returns early for a non-root task.
     */
    AppInstalledReciever installReceiver;

    /**
     * Both stay null until the promo fetch succeeds; onBackPressed shows the exit dialog only when
     * promoList is non-null, and appList backs the grid and its click positions.
     */
    private List<DialogAppItem> promoList;
    private List<AppItem> appList;
    /**
     * Copied from Build.VERSION.SDK_INT in onCreate and used to choose a branch for request code 2
     * in onActivityResult.
     */
    private int sdkVersion;

    /**
     * Both entries must be granted before the video picker opens; the gallery listener checks
     * index 0 and index 1 separately.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code passed with the chooser intent, and matched in onActivityResult to take the
     * main video branch.
     */
    int pickVideoRequestCode = 100;

    private Uri selectedUri;
    private AdmobAds admobAds = null;

    private FirebaseAnalytics firebaseAnalytics;

    String ownPackageName = "com.belveto.abc";
    /**
     * Set from intent extras in handleFcmIntent and onNewIntent; the promo dialog is shown only
     * when both are non-null, and showFcmDialog reads both fields.
     */
    String fcmPackageName = null, fcmImageUrl = null;

    /**
     * Its visibility is the state that onBackPressed reads: VISIBLE means the launch ad is still
     * pending, and GONE means the normal screen is showing.
     */
    private RelativeLayout adLoadingLayout;
    private LinearLayout recyclerContainer;
    private LinearLayout nativeAdContainer;
    private int defaultRequestCode = 100;
    /**
     * Overwritten on each video pick: the raw duration string in milliseconds, its parsed value,
     * and whole seconds.
     */
    private long videoDurationMs;
    private int videoDurationSec;
    private String videoDurationText;
    private boolean unusedFlag = false;
    ArrayList<Object> unusedItems = new ArrayList<>();
    ArrayList<Object> pendingItems;

    @Override
    protected void onDestroy() {
        // The unregister call is wrapped because onCreate returns before registering when the
        // activity is not the task root, and unregistering a receiver that was never registered
        // throws.
        super.onDestroy();
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by null and isRecycled checks, so calling it on an absent or already freed bitmap
     * does nothing; any exception is only logged.
     */
    private void recycleBitmap(Bitmap candidate) {
        try {
            if (candidate != null && !candidate.isRecycled()) {
                candidate.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an intent delivered to the running instance. getIntent() is not replaced here, so
     * handleFcmIntent keeps reading the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Intents without extras carry no promo data, so nothing happens.
        if (extras == null)
            return;
        if (extras.containsKey("type")) {
            // A "type" extra equal to "test type" only shows the "message" extra as a toast; the
            // promo handling below runs either way.
            if (extras.getString("type").equals("test type")) {
                Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
            }
        }
        fcmPackageName = intent.getStringExtra(AdIds.appPackageNameKey);
        fcmImageUrl = intent.getStringExtra(AdIds.appBannerUrlKey);


        Log.d("onNewIntent", "appPackageNameFromFCM: " + fcmPackageName);

        // Both extras are needed: the package name is saved to the cross-promo preferences, then
        // the dialog is shown.
        if (fcmPackageName != null && fcmImageUrl != null) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AdIds.crossPromoPrefKey, Context.MODE_PRIVATE).edit();
            editor.putString("appPackageNameFromFCM", fcmPackageName);
            editor.apply();
            showFcmDialog();
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without asking
     * the system.
     */
    private boolean hasPermission(String permission) {
        if (isMarshmallowOrLater()) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Opens the given URL with ACTION_VIEW only when some network is connected; otherwise it shows
     * a toast. Errors such as no app handling the URL are logged and ignored.
     */
    private void openPlayStoreUrl(String s) {
        if (this.isNetworkConnected()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Removes entries whose package matches this app's package name, ignoring case, so the grid
     * does not promote the running app.
     */
    private void removeOwnAppFromList(List<AppItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAppPackage().equalsIgnoreCase(appContext.getPackageName())) {
                list.remove(i);
            }
        }
    }

    /**
     * Does the same filtering for the exit-dialog list; loadPromoApps runs it before the list is
     * saved as JSON.
     */
    private void removeOwnAppFromPromos(List<DialogAppItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAppPackage().equalsIgnoreCase(appContext.getPackageName())) {
                list.remove(i);
            }
        }
    }

    /**
     * Loads into the reusable interstitialAd. It is called once from onCreate and again from that
     * ad's onAdClosed, so each shown ad is replaced by a fresh one.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * True for API 23 and later, the releases where storage permissions must be requested at
     * runtime.
     */
    private boolean isMarshmallowOrLater() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        return false;
    }

    /**
     * Does nothing when no ad has finished loading yet, so a video pick never waits on an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Offers ACTION_GET_CONTENT as the main chooser target and a MediaStore ACTION_PICK as an
     * extra initial option, both limited to video types. The chosen URI returns to
     * onActivityResult with pickVideoRequestCode.
     */
    private void openVideoPicker() {

        Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
        mediaChooser.setType("video/*");
        Intent oiCam = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        oiCam.setType("video/*");
        Intent intent = Intent.createChooser(mediaChooser, "Select Video");
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{oiCam});
        startActivityForResult(intent, pickVideoRequestCode);

    }

    /**
     * Returns true if any network reported by the ConnectivityManager is in the CONNECTED state. A
     * missing service, a null array or any exception gives false.
     */
    private boolean isNetworkConnected() {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo[] netInfoArray = connMgr.getAllNetworkInfo();
                if (netInfoArray != null) {
                    for (NetworkInfo netInfo : netInfoArray)
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Covers the screen while the launch interstitial loads. Each outcome of the listener hides
     * the overlay and then calls handleFcmIntent, so the promo dialog never opens under the ad.
     */
    private void initAdLoadingLayout() {
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);

        recyclerContainer = findViewById(R.id.layout_recyclerView);

        ViewGroup.LayoutParams params = adLoadingLayout.getLayoutParams();
        // Uses screenHeight, so this method must run after onCreate has read the display metrics.
        params.height = screenHeight;
        adLoadingLayout.setLayoutParams(params);

        loadingInterstitialAd = new InterstitialAd(this);
        loadingInterstitialAd.setAdUnitId("YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID");
        loadingInterstitialAd.setAdListener(new AdListener() {
            // After the user closes the launch ad, the more-apps header and grid are revealed.
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                recyclerContainer.setVisibility(View.VISIBLE);
                handleFcmIntent();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoadingLayout.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                    recyclerContainer.setVisibility(View.VISIBLE);
                }
                handleFcmIntent();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // onStop nulls this field, so an ad that finishes loading after the user
                    // leaves is not shown; the screen then goes on as if it had closed.
                    if (loadingInterstitialAd != null && loadingInterstitialAd.isLoaded()) {
                        loadingInterstitialAd.show();
                    } else {
                        onAdClosed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Loading starts only after the listener is attached, so no outcome is missed.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadingInterstitialAd.loadAd(adRequest);
    }

    private void loadPromoApps() {
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread,
        // which is why the views are touched directly.
        ApiClient.createApi().fetchCrossPromoApps().enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                // Only successful HTTP responses are used. The body provides both the grid list
                // and the exit-dialog list.
                if (response.isSuccessful()) {
                    appList = response.body().getItemArray();
                    promoList = response.body().getItemArrayDialog();

                    removeOwnAppFromPromos(promoList);

                    // The filtered promo list is stored as JSON under key "json_string" in the
                    // "user" preferences. commit writes synchronously before the grid is built.
                    String json = new Gson().toJson(promoList);
                    SharedPreferences.Editor uEditor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    uEditor.putString("json_string", json);
                    uEditor.commit();
                    try {
                        removeOwnAppFromList(appList);
                        // Three columns per row. The adapter receives the same appList object that
                        // the click handler indexes, so positions match after filtering.
                        PromoGridAdapter mAdapter = new PromoGridAdapter(CrossPromoMainActivity.this, appList);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(CrossPromoMainActivity.this, 3);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setLayoutManager(gridLayoutManager);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Added outside the try, so taps are handled even if building the adapter
                    // threw. Each tap opens the Play Store page of the app at that position.
                    recyclerView.addOnItemTouchListener(new AppItemClickListener(CrossPromoMainActivity.this, new AppItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View childView, int position) {
                            String packageName = appList.get(position).getAppPackage();
                            openPlayStoreUrl("https://play.google.com/store/apps/details?id=" + packageName);
                        }
                    }));

                }
            }

            // Failures are ignored: the grid stays empty and promoList stays null, so back presses
            // exit without the dialog.
            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {
            }
        });


    }

    /**
     * Builds a full-screen exit dialog with a horizontal list of promo apps. Tapping an item opens
     * its store page; Yes closes the dialog and exits.
     */
    void showExitDialog(final List<DialogAppItem> appList) {
        final Dialog dialog = new Dialog(this, R.style.AppTheme);

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.exit_confirm_dialog_layout_crosspromotion);
        // The last call wins, so the dialog ends up cancelable: back dismisses it and keeps the
        // activity open.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        dialogRecyclerView = dialog.findViewById(R.id.recycler);
        dialogLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dialogAdapter = new PromoAdapter(this, appList);
        dialogRecyclerView.setAdapter(dialogAdapter);
        dialogRecyclerView.setLayoutManager(dialogLayoutManager);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Calls the superclass directly, skipping this class's onBackPressed; otherwise
                // Yes would only open the exit dialog again.
                CrossPromoMainActivity.super.onBackPressed();
            }
        });

        dialogRecyclerView.addOnItemTouchListener(new AppItemClickListener(CrossPromoMainActivity.this, new AppItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {

                // Here appList is the parameter (the promo list passed in), not the field that
                // backs the grid.
                String packageName = appList.get(position).getAppPackage();
                openPlayStoreUrl("https://play.google.com/store/apps/details?id=" + packageName);
            }
        }));

        dialog.show();
    }

    /**
     * Called from the launch ad's listener. If the launch intent carries both the package name and
     * the banner URL, it shows the promo dialog and saves the package name to the cross-promo
     * preferences.
     */
    void handleFcmIntent() {
        Intent intentFcm = getIntent();
        if (intentFcm != null) {
            fcmPackageName = intentFcm.getStringExtra(AdIds.appPackageNameKey);
            fcmImageUrl = intentFcm.getStringExtra(AdIds.appBannerUrlKey);

            if (fcmPackageName != null && fcmImageUrl != null) {
                showFcmDialog();
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AdIds.crossPromoPrefKey, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
            }
        }
        // Logs the package name even when it is null, which means no promo was present.
        Log.d("onCreate", "appPackageUrlFromFCM: " + fcmPackageName);

    }

    /**
     * Shows a full-screen dialog with a banner loaded from fcmImageUrl. Tapping the banner opens
     * the market page for fcmPackageName and logs a Firebase SELECT_CONTENT event.
     */
    void showFcmDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        final ImageView mClose = dialog.findViewById(R.id.ad_close);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        FrameLayout mLayout = dialog.findViewById(R.id.layoutContainer_dialog);
        mLayout.setVisibility(View.VISIBLE);
        ImageView mImage = mLayout.findViewById(R.id.image);
        // The image is 90% of the screen width wide and as tall as the full width. For example, a
        // width of 1080 gives 1080 - 108 = 972 by 1080.
        mImage.getLayoutParams().width = screenWidth - (screenWidth / 10);
        mImage.getLayoutParams().height = screenWidth;

        try {

            if (fcmImageUrl != null) {
                // NO_CACHE and NO_STORE make Picasso skip its memory cache on both read and write,
                // so each dialog fetches the banner again.
                Picasso.with(this)
                        .load(fcmImageUrl)
                        .resize(screenWidth - (screenWidth / 10), screenWidth)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE})
                        .into(mImage, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {

                                // The close button is made visible here and in onError, once
                                // loading ends either way, so the dialog can always be closed.
                                mClose.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onError() {
                                mClose.setVisibility(View.VISIBLE);

                            }
                        });
            }


            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fcmPackageName)));
                    dialog.dismiss();
                    try {
                        // The event records the promoted package as the item id, with fixed name
                        // and content-type values.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fcmPackageName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {


            // When the pick is cancelled, data can be null. The NullPointerException is caught by
            // the outer try, and the checks further down still run.
            Uri selectedVideoUri = data.getData();

            if (requestCode == pickVideoRequestCode) {
                try {

                    String path = FileUtils.getPathFromUri(appContext, selectedVideoUri);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    // A null or unreadable path makes this throw, which the inner catch reports as
                    // a corrupted file.
                    mediaMetadataRetriever.setDataSource(path);
                    videoDurationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration is reported in milliseconds. For example, "12500" gives 12500
                    // ms and 12 s; anything under 1000 ms gives 0 s, which leads to the
                    // unsupported-file toast.
                    videoDurationMs = Integer.parseInt(videoDurationText);
                    videoDurationSec = (int) (videoDurationMs / 1000);
                    mediaMetadataRetriever.release();

                    if (videoDurationSec != 0) {
                        if (path != null) {
                            // The match is by suffix in all lower or all upper case only, so
                            // "clip.Mp4" is rejected.
                            if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("3gp") || path.endsWith("3GP") || path.endsWith("mkv") || path.endsWith("MKV") || path.endsWith("avi") || path.endsWith("AVI")) {
                                Bitmap thumb;
                                try {
                                    // The thumbnail only proves that a frame can be decoded. A
                                    // null result quietly skips the launch, and a successful one
                                    // is recycled right after use.
                                    thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
                                } catch (Exception e) {
                                    thumb = null;
                                    e.printStackTrace();
                                }

                                if (thumb != null) {
                                    Intent videoIntent = new Intent(appContext, FrameExtractActivity.class);
                                    // The path is passed under key "videoPath"; the request-code-2
                                    // branch uses "videopath" instead.
                                    videoIntent.putExtra("videoPath", path);
                                    startActivity(videoIntent);
                                    recycleBitmap(thumb);
                                    // The interstitial is shown after the frame screen is started,
                                    // and only if one has loaded.
                                    showInterstitialAd();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Supports mp4,3gp,mkv and avi videos only...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Supports mp4,3gp,mkv and avi videos only...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Unsupported file...", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This branch uses the "videopath" extra and accepts flv instead of mkv. Both SDK branches
        // behave the same, except that only the KitKat-and-later branch shows the interstitial.
        if (requestCode == 2 && data != null) {
            try {
                selectedUri = data.getData();
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    try {
                        String path = FileUtils.getPathFromUri(appContext, selectedUri);
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(path);

                        videoDurationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        videoDurationMs = Integer.parseInt(videoDurationText);
                        videoDurationSec = (int) (videoDurationMs / 1000);

                        mediaMetadataRetriever.release();
                        if (videoDurationSec != 0) {
                            if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("avi") || path.endsWith("AVI") || path.endsWith("3gp") || path.endsWith("3GP") || path.endsWith("flv") || path.endsWith("FLV")) {
                                Intent intent = new Intent(this, FrameExtractActivity.class);
                                intent.putExtra("videopath", path);
                                startActivity(intent);
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Supports only mp4,3gp,flv and avi formats...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Format not supported....", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Format not supported...", Toast.LENGTH_SHORT).show();
                    }
                } else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    try {
                        String path = FileUtils.getPathFromUri(appContext, selectedUri);
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(path);
                        videoDurationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        videoDurationMs = Integer.parseInt(videoDurationText);
                        videoDurationSec = (int) (videoDurationMs / 1000);
                        mediaMetadataRetriever.release();
                        if (videoDurationSec != 0) {
                            if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("avi") || path.endsWith("AVI") || path.endsWith("3gp") || path.endsWith("3GP") || path.endsWith("flv") || path.endsWith("FLV")) {
                                Intent intent = new Intent(this, FrameExtractActivity.class);
                                intent.putExtra("videopath", path);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Supports only mp4,3gp,flv and avi formats...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Format not supported...", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Format not supported...", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Request code 5 closes this screen whatever the result code is.
        if (requestCode == 5) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (adLoadingLayout.getVisibility() == View.VISIBLE) {
            adLoadingLayout.setVisibility(View.GONE);
        } else if (adLoadingLayout.getVisibility() == View.GONE) {
            if (isNetworkConnected() && promoList != null)
                showExitDialog(promoList);
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_bar_main_cross_promo);
        sdkVersion = Build.VERSION.SDK_INT;

        // A second launch into an existing task finishes at once. Nothing below runs in that case,
        // so no receiver is registered.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Installs a VM policy with no detections enabled, replacing the active one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        appContext = this;
        // The screen size must be known before initAdLoadingLayout and showFcmDialog size their
        // views.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_ads);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) (bitmap.getWidth() * 0.8);
        layoutParams.height = (int) (bitmap.getWidth() * 0.8);

        admobAds = new AdmobAds(appContext);

        recyclerView = findViewById(R.id.recycler_view_crosspromtion);

        pendingItems = new ArrayList<>();

        SharedPreferences nativePref = appContext.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);
        String adSet = nativePref.getString("nativeAd_pref", "disabled");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Each close starts a fresh load, so the next video pick can show a new ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();

        // Offline, the promo header and grid are hidden. A drag callback that returns false stops
        // the user from dragging the app bar.
        if (!isNetworkConnected()) {
            findViewById(R.id.trMorerelative).setVisibility(View.GONE);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.GONE);

            // Without a connection there is nothing to scroll to, so the app bar is not draggable
            AppBarLayout abl = findViewById(R.id.appBarLayout);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) abl.getLayoutParams();
            lp.setBehavior(new AppBarLayout.Behavior() {
            });
            // The behaviour is read back from the layout params, which now hold the new instance,
            // so the callback attaches to the behaviour actually in use.
            AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) abl.getLayoutParams()).getBehavior();
            behaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });

        } else {
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.VISIBLE);
        }

        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must come after the metrics are read, because the overlay height is set from
        // screenHeight.
        initAdLoadingLayout();


        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions are needed. Otherwise they are requested with code 103,
                // and onRequestPermissionsResult opens the picker if the first one is granted.
                if (hasPermission(storagePermissions[0])
                        && hasPermission(storagePermissions[1])) {
                    openVideoPicker();
                } else {
                    ActivityCompat.requestPermissions(CrossPromoMainActivity.this, storagePermissions, 103);
                }
            }
        });
        loadPromoApps();

        // Package broadcasts carry package: data URIs, so the filter needs the "package" scheme or
        // they would not match.
        installReceiver = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
// Register to receive additional actions or data specs.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
// Restrict to listening to changes ona specific scheme
        filter.addDataScheme("package");

        registerReceiver(installReceiver, filter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoPicker();
                }
                return;

        }
    }

    @Override
    protected void onStop() {
        // Setting the field to null makes a launch ad that finishes loading later skip show(), and
        // hiding the overlay means a returning user sees the content instead of the loading
        // screen.
        super.onStop();
        loadingInterstitialAd = null;
        adLoadingLayout.setVisibility(View.GONE);
    }

}
