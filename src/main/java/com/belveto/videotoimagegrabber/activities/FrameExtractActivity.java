/*
 * Plays a local video, whose path comes from the launching intent's "videoPath" extra, with a seek
 * bar, play and pause buttons and two-second skip buttons. It grabs the current frame as a JPEG by
 * running an ffmpeg command in the background. Each finished image path goes to the top of
 * framePaths, the list the grid adapter shows, and tapping a grid item opens PreviewActivity. On
 * return from the preview an interstitial ad is shown while the video is paused, and the list may
 * be reloaded from the output folder. onStart rebuilds the player and its listeners, the player's
 * prepare callback starts the repeating position updates, and onStop cancels them; the lifecycle
 * methods share pausedPosition and savedPosition to bring playback back to its place.
 */
package com.belveto.videotoimagegrabber.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belveto.videotoimagegrabber.R;
import com.belveto.videotoimagegrabber.FrameSelectListener;
import com.belveto.videotoimagegrabber.adapters.FrameAdapter;
import com.belveto.videotoimagegrabber.utils.AdIds;
import com.belveto.videotoimagegrabber.utils.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import processing.ffmpeg.videokit.VideoKit;
import processing.ffmpeg.videokit.AsyncCommandExecutor;
import processing.ffmpeg.videokit.Command;
import processing.ffmpeg.videokit.ProcessingListener;

public class FrameExtractActivity extends AppCompatActivity implements View.OnClickListener, FrameSelectListener, ProcessingListener {
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView endTimeView;
    private TextView startTimeView;
    private TimeFormatter timeFormatter;
    /**
     * Ties the PreviewActivity launch in onFrameSelected to its result in onActivityResult.
     */
    private final int REQUEST_CODE_PREVIEW = 205;
    private Context context;
    private GridLayoutManager gridLayoutManager;
    private MediaController mediaController;
    private RecyclerView recyclerView;
    /**
     * Insertion index for new frame paths. It is never changed in this class, so every new path
     * lands at position 0 and the grid shows the newest first.
     */
    private int currentIndex = 0;
    private Thread progressThread;
    private String videoPath;
    private int videoDurationSeconds;
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Backs the grid adapter. loadFrameFiles refills this same object rather than building a new
     * one, so the reference the adapter was given stays current.
     */
    private ArrayList<String> framePaths = new ArrayList<>();
    /**
     * Last playback position in milliseconds, recorded by timeUpdater, onPause and onStop and
     * restored by onStart, onRestart and onRestoreInstanceState.
     */
    private int pausedPosition;
    ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    /**
     * Position in milliseconds where the user last dragged the seek bar. It stays 0 until then,
     * and onResume, onActivityResult and the preview intent use it.
     */
    int savedPosition;
    SharedPreferences prefs;
    private int pendingIndex = 0;
    /**
     * Captures are written to this external-storage folder, and loadFrameFiles lists the same
     * folder.
     */
    String outputDir = Environment.getExternalStorageDirectory() + File.separator + "Video To Photo";
    VideoKit videoKit = new VideoKit();
    NumberFormat numberFormat = new DecimalFormat("00000");
    int frameCount = 0;
    ArrayList<Bitmap> capturedFrames;
    long durationMs;
    ArrayList<Bitmap> frameBitmaps = null;
    Bitmap currentBitmap = null;
    /**
     * Moves the seek bar to the playback position. onPrepared posts it once, and it then reposts
     * itself each second until a run finds the video not playing. A capture also runs it once on a
     * separate thread.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Sync the seek bar with playback and repeat while the video plays
            if (seekBar != null) {

                // onPrepared sets the seek bar maximum to the duration in milliseconds, so
                // progress is in milliseconds too.
                seekBar.setProgress(videoView.getCurrentPosition());
                Log.d("VideoToPhoto", "gghg" + videoView.getCurrentPosition());
            }
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    private FrameAdapter frameAdapter;

    /**
     * Builds the -ss value for ffmpeg. For 75500 ms, minutes is 1, hours is 0 and seconds is 75.5
     * % 60 = 15.5, giving "00:01:15.5". Seconds are not padded, and hours wrap after 24.
     */
    private String formatTime(long millis) {
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
        double seconds = (millis / 1000.0) % 60;
        return twoDigits(hours) +
                ":" + twoDigits(minutes) + ":" + seconds;
    }

    /**
     * The seek time comes from the player position at the moment of the call, not from the time
     * argument. The dialog shown here is dismissed by both listener callbacks.
     */
    private void captureFrame(String input, long time, String output) {
        // Shown before the command starts; onSuccess and onFailure each dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Capturing..");
        progressDialog.show();

        final int ms = videoView.getCurrentPosition();
        final String timeString = formatTime(ms);
        // The overwrite flag lets a repeat capture to the same name replace the file. "-vframes 1
        // -f image2" makes ffmpeg write a single still image to the output path.
        final Command request = videoKit
                .createCommand()
                .overwriteOutput()
                .inputPath(input)
                .outputPath(output)
                .customCommand("-ss " + timeString + " -vframes 1 -f image2")
                .experimentalFlag()
                .build();

        // Runs the command off the UI thread and reports back through this activity's onSuccess
        // and onFailure.
        AsyncCommandExecutor task = new AsyncCommandExecutor(request, this);
        task.execute();
    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07" and 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n == 0) ? "00" : ((n / 10) == 0) ? "0" + n : String.valueOf(n);
    }

    /**
     * Requests the next interstitial. onCreate calls this once, and it is called again each time
     * an ad closes, so an ad can be ready for the next return from the preview.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Runs on every onStart, so the retriever released in onStop is created again here before the
     * player is prepared.
     */
    private void initVideo() {
        mediaController = new MediaController(this);
        Uri videoUri = Uri.fromFile(new File(videoPath));
        videoView.setVideoURI(videoUri);
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(context, videoUri);

        // The metadata duration is in milliseconds, and integer division leaves whole seconds, so
        // 125900 becomes 125.
        videoDurationSeconds = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;


        frameBitmaps = new ArrayList<>();
        // Within this class durationMs is only logged.
        durationMs = videoView.getDuration() * 1000;
        Log.d("VideoTOO", "time" + durationMs);


    }

    /**
     * Clears and refills framePaths from the output folder and sends each file to the media
     * scanner. Every file goes in at currentIndex (0), so a listing of a, b, c ends up as c, b, a.
     * A missing folder gives a null listing and an empty list, and subfolders are skipped.
     */
    private ArrayList<String> loadFrameFiles() {
        framePaths.clear();
        String dir = Environment.getExternalStorageDirectory() + File.separator + "Video To Photo" + File.separator;
        File directory = new File(dir);
        File[] fileList = directory.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    String imageFilePath = fileList[i].getPath();
                    scanMediaFile(imageFilePath);
                    framePaths.add(currentIndex, imageFilePath);
                }

            }
        }
        return framePaths;
    }

    /**
     * If no ad has loaded, nothing is shown and the video stays paused until the user plays it.
     * When an ad is shown, the listener set in onCreate restarts playback after it closes.
     */
    private void pauseForAd() {
        videoView.pause();
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            interstitialAd.show();
        }

    }

    @Override
    public void onFrameSelected(int position) {
        // Playback stops before leaving. The preview gets the tapped path, the whole list and the
        // last seek position, and its answer comes back to onActivityResult.
        videoView.stopPlayback();
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("imagepath", framePaths.get(position));
        intent.putExtra("filelist", framePaths);
        intent.putExtra("savedPosition", savedPosition);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);

    }

    /**
     * Asks the media scanner to index the file so the saved image appears in the device gallery.
     */
    public void scanMediaFile(String path) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        sendBroadcast(intent);
    }

    @Override
    public void onFailure(int returnCode) {
        // The dialog is dismissed on the callback's thread; only the toast is posted to the UI
        // thread.
        progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onSuccess(final String path) {


        progressDialog.dismiss();
        // List and view changes run on the UI thread. An empty path is ignored, and a directory
        // path is not added to the list. After a capture, playback resumes and the grid scrolls to
        // the new item at the top.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {

                    if (!new File(path).isDirectory()) {
                        framePaths.add(currentIndex, path);
                    }
                    videoView.start();
                    findViewById(R.id.play).setVisibility(View.GONE);
                    findViewById(R.id.pause).setVisibility(View.VISIBLE);
                    frameAdapter.notifyItemInserted(currentIndex);
                    recyclerView.scrollToPosition(currentIndex);
                    scanMediaFile(path);
                }
            }
        });


    }


    /**
     * The first run of timeUpdater comes one second after prepare, and it then reposts itself
     * every 100 ms.
     */
    public void scheduleTimeUpdates() {

        seekBar.postDelayed(timeUpdater, 1 * 1000);
    }

    /**
     * Reposts itself every 100 ms until onStop removes it. It keeps pausedPosition current, which
     * onRestart and onSaveInstanceState rely on.
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            // Update Start and end time
            long duration = videoView.getDuration();
            // Both labels are refreshed on every run, so they also follow seeks made while the
            // video is paused.
            long pos = videoView.getCurrentPosition();


            endTimeView.setText("" + timeFormatter.formatDuration(duration));
            startTimeView.setText("" + timeFormatter.formatDuration(pos));

            // Again schedule for next update
            int time = videoView.getCurrentPosition();
            seekBar.setProgress(time);
            pausedPosition = time;


            seekBar.postDelayed(this, 100);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PREVIEW) {

            // The ad is shown on each return from the preview, whatever the result.
            pauseForAd();

            // With result code 2 the list is rebuilt from the output folder and the grid is
            // redrawn; any other code keeps the current list.
            if (resultCode == 2) {
                framePaths = loadFrameFiles();
                frameAdapter.notifyDataSetChanged();

            }
            Log.d("VideoToPhoto", "current position " + savedPosition);
            // Returns to the last seek position, because onFrameSelected stopped playback before
            // opening the preview.
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Interrupts the thread started by the last capture, if there was one. Any exception here
        // is only printed.
        try {
            if (progressThread != null) {
                progressThread.interrupt();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture:
                Log.e("current", "" + videoView.getCurrentPosition());
                Log.d("VideoToPhoto", "frameat" + videoView.getCurrentPosition());
                capturedFrames = new ArrayList<>();

                // The name is the current time in whole seconds, so two captures in the same
                // second share a file and the later one overwrites it.
                String imageFileName = System.currentTimeMillis() / 1000 + "";
                String where = outputDir + File.separator;
                File f = new File(where);
                // Creates the output folder on the first capture so ffmpeg has somewhere to write.
                if (!f.exists()) {
                    f.mkdirs();
                }
                if (!videoView.isPlaying()) {
                    captureFrame(videoPath, videoView.getCurrentPosition(), where + imageFileName + ".jpg");

                } else {

                    captureFrame(videoPath, videoView.getCurrentPosition(), where + imageFileName + ".jpg");
                }
                // Starts a thread that runs progressUpdater once; further runs come from its own
                // repost.
                progressThread = new Thread(progressUpdater);
                progressThread.start();

                break;

            // The skip buttons move 2000 ms back or forward from the current position, whether or
            // not the video is playing.
            case R.id.left:
                if (videoView.isPlaying()) {
                    videoView.seekTo(videoView.getCurrentPosition() - 2000);
                } else {
                    videoView.seekTo(videoView.getCurrentPosition() - 2000);
                }
                break;
            case R.id.right:
                if (videoView.isPlaying()) {
                    videoView.seekTo(videoView.getCurrentPosition() + 2000);
                } else {
                    videoView.seekTo(videoView.getCurrentPosition() + (2000));
                }
                break;
            // Play and pause swap their visibility so only the button that matches the player
            // state is shown.
            case R.id.play:
                if (!videoView.isPlaying()) {
                    videoView.start();
                    Log.d("VideoToPhoto", "Current positionin seekbar" + videoView.getCurrentPosition());
                    findViewById(R.id.play).setVisibility(View.GONE);
                    findViewById(R.id.pause).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pause:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    Log.d("Testing", "paused at" + videoView.getCurrentPosition());
                    findViewById(R.id.pause).setVisibility(View.GONE);
                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_extract_activity);
        Log.d("VideoToPhoto", "onCreate called");
        context = this;


        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_backpage);
        toolbar.setNavigationContentDescription("BACK");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        prefs = getApplicationContext().getSharedPreferences("MyPref", 0);
        prefs.edit();
        timeFormatter = new TimeFormatter();
        recyclerView = findViewById(R.id.recyclerview);
        gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.spanCount));
        recyclerView.setLayoutManager(gridLayoutManager);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdIds.admobSecondAdId);

        // Both close and load failure restart playback and swap the buttons, so the pause from
        // pauseForAd is undone either way. Only close requests a new ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                videoView.start();
                findViewById(R.id.play).setVisibility(View.GONE);
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                videoView.start();
                findViewById(R.id.play).setVisibility(View.GONE);
                findViewById(R.id.pause).setVisibility(View.VISIBLE);
            }
        });

        loadAd();

        // The list is filled before the adapter is created at the end of onCreate, so the first
        // layout shows the saved frames.
        framePaths = loadFrameFiles();

        videoPath = getIntent().getStringExtra("videoPath");

        videoView = findViewById(R.id.videoview);
        startTimeView = findViewById(R.id.start);
        endTimeView = findViewById(R.id.end);
        seekBar = findViewById(R.id.seekbar);

        findViewById(R.id.capture).setOnClickListener(this);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        // Only user drags seek the player and update savedPosition. setProgress calls from the
        // updaters reach here with fromUser false and only set position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int position = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                position = progress;
                if (fromUser) {

                    startTimeView.setText("" + timeFormatter.formatDuration(progress));
                    Log.d("VideoToPhoto", "kkakaka" + progress);
                    videoView.seekTo(progress);
                    savedPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing the thumb starts playback if it was paused.
                if (!videoView.isPlaying()) {
                    videoView.start();
                    findViewById(R.id.play).setVisibility(View.GONE);
                    findViewById(R.id.pause).setVisibility(View.VISIBLE);
                }
            }
        });


        // The adapter gets the same framePaths object and reports taps to onFrameSelected.
        frameAdapter = new FrameAdapter(context, framePaths);
        frameAdapter.setOnFrameSelectListener(this);
        recyclerView.setAdapter(frameAdapter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VideoToPhoto", "onPause called");
        // The position is recorded only while playing, so a paused video keeps the value
        // timeUpdater last stored.
        if (videoView != null && videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
        }
        videoView.pause();
        findViewById(R.id.pause).setVisibility(View.GONE);
        findViewById(R.id.play).setVisibility(View.VISIBLE);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("VideoToPhoto", "onRestart called");
        // Goes back to the recorded position but leaves the video paused, with the play button
        // showing.
        videoView.seekTo(pausedPosition);
        videoView.pause();
        findViewById(R.id.pause).setVisibility(View.GONE);
        findViewById(R.id.play).setVisibility(View.VISIBLE);
        frameAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("VideoToPhoto", "onRestoreInstance called");
        // Reads the "position" key that onSaveInstanceState writes.
        pausedPosition = savedInstanceState.getInt("position");
        videoView.seekTo(pausedPosition);
        videoView.pause();
        findViewById(R.id.pause).setVisibility(View.GONE);
        findViewById(R.id.play).setVisibility(View.VISIBLE);
        frameAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("VideoToPhoto", "onResume called");
        findViewById(R.id.ButtonLayout).setVisibility(View.VISIBLE);
        frameAdapter.notifyDataSetChanged();
        Log.d("VideoToPhoto", "onResume called" + savedPosition);
        // Seeks to the last user drag position, which is 0 if the seek bar was never dragged.
        videoView.seekTo(savedPosition);
        if (videoView.isPlaying()) {
            videoView.pause();
            findViewById(R.id.pause).setVisibility(View.GONE);
            findViewById(R.id.play).setVisibility(View.VISIBLE);
        }


    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("VideoToPhoto", "onSaveInstance called");
        savedInstanceState.putInt("play_time", videoView.getCurrentPosition());
        // Saves pausedPosition under "position" for onRestoreInstanceState, then pauses the video.
        savedInstanceState.putInt("position", pausedPosition);
        videoView.pause();
        findViewById(R.id.pause).setVisibility(View.GONE);
        findViewById(R.id.play).setVisibility(View.VISIBLE);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // initVideo sets a new URI on each start, and the seek then restores the position held in
        // pausedPosition.
        initVideo();
        videoView.seekTo(pausedPosition);
        Log.d("VideoToPhoto", "onStart called");


        MediaPlayer.OnPreparedListener videoPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                scheduleTimeUpdates();
                // Progress values become milliseconds from here on. progressUpdater is posted with
                // no delay so the bar matches the player at once.
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(progressUpdater, 0);
                int currentPosition = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                startTimeView.setText("" + timeFormatter.formatDuration(currentPosition));
                endTimeView.setText("" + timeFormatter.formatDuration(duration));

            }
        };
        MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(FrameExtractActivity.this, "Error!!!", Toast.LENGTH_LONG).show();
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        };
        MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("ggg", "Current" + videoView.getCurrentPosition());
                // At the end of the video the play button is shown again so the user can restart
                // it.
                findViewById(R.id.pause).setVisibility(View.GONE);
                findViewById(R.id.play).setVisibility(View.VISIBLE);
            }
        };
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnPreparedListener(videoPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Below API 24 playback is stopped here and a playing position is recorded first; on API
        // 24 and above the player is left as it is.
        if (Build.VERSION.SDK_INT < 24) {
            Log.d("VideoToPhoto", "onStop called");
            if (videoView != null && videoView.isPlaying()) {
                pausedPosition = videoView.getCurrentPosition();
            }
            videoView.stopPlayback();
        }
        // The next start sets up the retriever again, and its prepare schedules the time updates.
        seekBar.removeCallbacks(timeUpdater);
        try {
            // Releases the retriever that initVideo created; an IOException is only printed.
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
