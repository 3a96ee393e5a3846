/*
 * Shows one saved frame image full-screen with pinch zoom held between 1x and 2x, and offers
 * share, save-to-gallery and delete from the toolbar menu. onCreate reads the image path and the
 * list of paths from the launching intent, and onOptionsItemSelected then acts on that path.
 * Sharing hands a content or file URI to the Photoshare activity, and saving requests a media
 * scan. Deleting removes the file and its MediaStore row, then returns the updated path list to
 * the caller with result code 2. An interstitial ad is loaded at start and loaded again each time
 * one is closed.
 */
package com.belveto.videotoimagegrabber.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.photo.sharekit.Photoshare;
import com.belveto.videotoimagegrabber.R;
import com.belveto.videotoimagegrabber.adapters.FrameAdapter;
import com.belveto.videotoimagegrabber.utils.AdIds;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public  class PreviewActivity extends AppCompatActivity {

    /**
     * Path of the image on screen, from the "imagepath" extra; every menu action builds a new File
     * from it.
     */
    private String imagePath;
    private ImageView previewImage;
    private InterstitialAd interstitialAd;
    private File imageFile;
    private PhotoViewAttacher photoViewAttacher;
    /**
     * The "filelist" extra replaces this empty list in onCreate; getStringArrayListExtra gives
     * null when the extra is absent, which the delete handler checks for.
     */
    private ArrayList<String> fileList=new ArrayList<String>();
    private FrameAdapter imageAdapter;

    /**
     * Sends the URI both as intent data and as EXTRA_OUTPUT, grants read access to it, and passes
     * the ad ids along as extras; the result comes back under request code 51.
     */
    private void launchShare(Uri providerUri) {
        Intent shareIntent = new Intent(getApplicationContext(), Photoshare.class);
        shareIntent.setData(providerUri);
        shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("NativeAdId", AdIds.facebookAppId);
        shareIntent.putExtra("AdmobAdId", AdIds.admobAdId);
        startActivityForResult(shareIntent, 51);
    }


    /**
     * Matches only all-lowercase or all-uppercase suffixes, so "a.JPG" matches but "a.Jpg" does
     * not.
     */
    private boolean isImageFile(String file) {
        return (file.endsWith(".jpeg") || file
                .endsWith(".jpg") || file
                .endsWith(".JPEG") || file
                .endsWith(".JPG") || file
                .endsWith(".BMP") || file
                .endsWith(".bmp") || file
                .endsWith(".png") || file
                .endsWith(".PNG"));
    }


    /**
     * Builds a default request each time, so every load asks for a new ad on the existing
     * InterstitialAd.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * For a directory, only entries whose own path ends in an image suffix are visited, so
     * ordinary subfolders are skipped; each matching entry is deleted and its MediaStore row
     * removed. A single image file is deleted directly, and files of other types are left in
     * place.
     */
    public void deleteImages(File file) {
        if (file.isDirectory()) {
            for (File file1 : file.listFiles()) {
                if (isImageFile(file1.getAbsolutePath())) {
                    deleteImages(file1);
                    deleteFromMediaStore(file1.getPath());
                }
            }
        } else if (isImageFile(file.getAbsolutePath())) {
            file.delete();
            deleteFromMediaStore(file.getPath());
        }
    }

    /**
     * Finds the MediaStore image row whose _data column equals the path. When a row exists,
     * deleting it through the ContentResolver removes the entry. When the query is empty,
     * moveToFirst returns false, the file is deleted directly and a media scan is requested for
     * the path.
     */
    public void deleteFromMediaStore(String file) {
        String[] selectionArgs = new String[1];
        String[] projection = {
                "_id"
        };
        selectionArgs[0] = file;
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(imagesUri, projection, "_data = ?", selectionArgs, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(imageUri, null, null);
        } else {
            new File(file).delete();
            scanMediaFile(file);
        }
        // The cursor is closed on both branches.
        cursor.close();
    }

    /**
     * Broadcasts a media-scanner request so MediaStore picks up the file at this path. It is used
     * after saving and when deleteFromMediaStore finds no row.
     */
    public void scanMediaFile(String file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(file);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Only defers to super, so this class does nothing with the result of request 51 from
     * Photoshare.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        previewImage = findViewById(R.id.preview_image);
        // The attacher wraps the ImageView to add pinch zoom, scale is held between 1.0 and 2.0,
        // and update() applies these limits.
        photoViewAttacher = new PhotoViewAttacher(previewImage);
        photoViewAttacher.canZoom();
        photoViewAttacher.setMaximumScale(2.0f);
        photoViewAttacher.setMinimumScale(1.0f);
        photoViewAttacher.update();

        Toolbar mToolbar = findViewById(R.id.PreviewActivity_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_action_backpage);
        mToolbar.setNavigationContentDescription("BACK");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The caller must supply "imagepath": a null value makes the File constructor throw, and
        // onCreate fails.
        Intent intent=getIntent();
        imagePath=intent.getStringExtra("imagepath");
        fileList=intent.getStringArrayListExtra("filelist");
        imageFile=new File(imagePath);
        previewImage.setImageURI(Uri.fromFile(imageFile));
        imageAdapter=new FrameAdapter(this,fileList);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdIds.interstitialAdId);
        // Loading again on close keeps a fresh ad ready for the next time one is shown.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu1, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every branch returns true, so each menu item, known or not, counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        switch (id){

            case R.id.shareIcon:
                File shareFile=new File(imagePath);
                if (shareFile.exists()){
                    Uri providerUri=null;
                    if (Build.VERSION.SDK_INT>23){
                        providerUri=FileProvider.getUriForFile(PreviewActivity.this, "com.belveto.videotoimagegrabber.fileprovider", shareFile);
                    }else {
                        providerUri=Uri.fromFile(shareFile);
                    }
                    launchShare(providerUri);
                }
                break;

            // Requests a media scan so gallery apps can list the image, then shows a snackbar
            // whose action opens the image in a viewer.
            case R.id.okay:
                scanMediaFile(imagePath);
                Snackbar snackbar=Snackbar.make(findViewById(R.id.previewActivity), "Saved successfully", Snackbar.LENGTH_LONG)
                        .setAction("Open in Gallery", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    Uri uri=null;
                                    // Same URI choice as for sharing; below API 24, the file is
                                    // scanned again before viewing.
                                    if (Build.VERSION.SDK_INT>23){
                                        uri=FileProvider.getUriForFile(PreviewActivity.this, "com.belveto.videotoimagegrabber.fileprovider", file);
                                    }else {
                                        uri=Uri.fromFile(file);
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        mediaScanIntent.setData(uri);
                                        sendBroadcast(mediaScanIntent);
                                    }
                                    intent.setDataAndType(uri,"image/*");
                                }

                                intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // If the file is gone, the intent has no data. Any exception from
                                // startActivity, such as no matching viewer, is caught and only
                                // printed.
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The snackbar's text view is found through the design library's id so that up to
                // five lines can be shown.
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);  //Defines amount of lines
                snackbar.setActionTextColor(Color.RED);
                snackbar.show();
                break;

            case R.id.deleteIcon:
                AlertDialog.Builder builder;
                // The Material alert theme exists from API 21; earlier versions use the default
                // dialog theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Delete image")
                        .setMessage("Are you sure you want to delete this image?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The list is returned with result code 2, without the deleted path.
                                deleteImages(new File(imagePath));
                                // remove(Object) drops only the first matching path, and the null
                                // check covers a missing "filelist" extra.
                                if (fileList != null) fileList.remove(imagePath);
                                Intent intent=new Intent();
                                intent.putExtra("filelist",fileList);
                                setResult(2,intent);
                                PreviewActivity.this.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
        }
        return true;
    }
}
