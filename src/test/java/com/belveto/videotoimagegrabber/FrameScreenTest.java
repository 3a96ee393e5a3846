/*
 * Robolectric tests of FrameExtractActivity opened with a "videoPath" extra. They cover the
 * player's controls and time labels, capture writing JPEG frames into the "Video To Photo" folder
 * of external storage, a failed capture, and the round trip through PreviewActivity. Clips are
 * generated by ffmpeg through TestSupport, and each one's 5000 ms duration is registered with
 * ShadowMediaMetadataRetriever before the screen opens. Captured files are named after the
 * wall-clock second, so capture waits for a fresh second before it predicts a name.
 */
package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belveto.videotoimagegrabber.activities.FrameExtractActivity;
import com.belveto.videotoimagegrabber.activities.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameScreenTest {

    /**
     * Captured frames are written here. A file placed here before the screen opens is already
     * listed in the grid.
     */
    private final File frames = new File(Environment.getExternalStorageDirectory(), "Video To Photo");

    @Test
    public void playPauseSeekAndTimeLabelsFollowThePlayer() {
        ActivityController<FrameExtractActivity> screen = open(video());
        FrameExtractActivity activity = screen.get();
        VideoView videoView = activity.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(videoView);
        player.setDuration(65000);
        // The shadow VideoView never prepares by itself, so the prepared callback is fired by hand
        // after setting the duration. Labels read m:ss, so 65000 ms shows as "1:05".
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.start)).getText().toString());
        assertEquals("1:05", ((TextView) activity.findViewById(R.id.end)).getText().toString());

        activity.findViewById(R.id.play).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        activity.findViewById(R.id.right).performClick();
        activity.findViewById(R.id.right).performClick();
        activity.findViewById(R.id.left).performClick();
        // Two forward steps and one back step from 0 must land at 2000 ms.
        assertEquals(2000, videoView.getCurrentPosition());
        activity.findViewById(R.id.pause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A user drag is simulated as a progress change with fromUser true, then the end of
        // tracking. That sequence seeks to 12000 and resumes playback.
        drag.onProgressChanged(seekBar, 12000, true);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(12000, videoView.getCurrentPosition());
        assertEquals("0:12", ((TextView) activity.findViewById(R.id.start)).getText().toString());
        assertTrue(videoView.isPlaying());

        // The dragged position is the saved one: resuming the screen returns to it, paused.
        activity.findViewById(R.id.right).performClick();
        // pause().resume() runs onPause and then onResume on the same instance.
        screen.pause().resume();
        assertEquals(12000, videoView.getCurrentPosition());
        assertFalse(videoView.isPlaying());

        // Stopping ends the time updates; the prepare after the next start begins them again.
        TextView start = activity.findViewById(R.id.start);
        screen.pause().stop();
        videoView.seekTo(30000);
        // Two seconds of looper time let any delayed label update run. The label stays at "0:12"
        // even though the player is now at 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:12", start.getText().toString());
        screen.restart().resume();
        player.getOnPreparedListener().onPrepared(null);
        videoView.seekTo(40000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 40000 ms formats as "0:40", so updates run again after the restart.
        assertEquals("0:40", start.getText().toString());

        ArrayList<View> back = new ArrayList<>();
        ((Toolbar) activity.findViewById(R.id.toolbar2)).findViewsWithText(back, "BACK", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The toolbar's navigation button is found through its content description.
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureWritesTheFrameAtThePlayerPositionToTheFrontOfTheGrid() throws Exception {
        // One frame already exists, so the grid opens with a count of 1.
        TestSupport.jpeg(new File(frames, "100.jpg"));
        FrameExtractActivity activity = open(video()).get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The expected counts rise 2 then 3, so each capture adds exactly one tile.
        File first = capture(activity, 1000, 2);
        File second = capture(activity, 3000, 3);
        assertTrue(((VideoView) activity.findViewById(R.id.videoview)).isPlaying());
        for (File frame : new File[]{first, second}) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frame.getPath(), size);
            // Only the bounds are decoded, and the width of 160 matches the 160x120 clip made by
            // video().
            assertEquals(160, size.outWidth);
        }
        // The test pattern changes over time, so different bytes show the two frames came from
        // different player positions.
        assertFalse(Arrays.equals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath())));
        // Child 0 is the newest capture, which shows that frames are inserted at the front.
        grid.getChildAt(0).performClick();
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagepath"));
    }

    @Test
    public void failingCaptureToastsAndAddsNothing() throws Exception {
        File notAVideo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.mp4");
        // The file has an .mp4 name but text content, so frame extraction cannot succeed.
        Files.write(notAVideo.toPath(), "not a video".getBytes());
        FrameExtractActivity activity = open(notAVideo).get();

        activity.findViewById(R.id.capture).performClick();
        // Capture fails asynchronously, so the looper is idled until the "failed" toast appears.
        TestSupport.idleUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void tappedFrameOpensPreviewAndItsReturnSeeksAndReloads() {
        File frame = TestSupport.jpeg(new File(frames, "100.jpg"));
        FrameExtractActivity activity = open(video()).get();
        VideoView videoView = activity.findViewById(R.id.videoview);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // A progress change with fromUser true records 1500 as the saved position. The forward
        // step that follows moves only the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        activity.findViewById(R.id.right).performClick();

        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(frame.getPath(), preview.intent.getStringExtra("imagepath"));
        // "filelist" carries every frame path in the grid, here just one.
        assertEquals(1, preview.intent.getStringArrayListExtra("filelist").size());
        assertEquals(1500, preview.intent.getIntExtra("savedPosition", 0));
        // The preview is built from the same intent to check that it decodes the image at
        // "imagepath".
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview.intent).setup().get();
        assertTrue(((android.widget.ImageView) previewActivity.findViewById(R.id.preview_image)).getDrawable() != null);

        // A cancelled result seeks back to the saved 1500 ms and leaves the grid unchanged.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1500, videoView.getCurrentPosition());
        assertEquals(1, grid.getAdapter().getItemCount());

        frame.delete();
        // After the file is deleted, result code 2 makes the screen reload from the folder, which
        // is now empty.
        shadowOf(activity).receiveResult(preview.intent, 2, new Intent());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    private static ActivityController<FrameExtractActivity> open(File video) {
        // The duration is keyed by the same data source that Uri.fromFile gives for the path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameExtractActivity.class).putExtra("videoPath", video.getPath());
        return Robolectric.buildActivity(FrameExtractActivity.class, intent).setup();
    }

    private static File video() {
        // ffmpeg's lavfi testsrc source gives a 5 second 160x120 pattern at 10 frames per second,
        // in yuv420p.
        return TestSupport.ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=duration=5:size=160x120:rate=10", "-pix_fmt", "yuv420p");
    }

    /**
     * Captures at the player position, early in a second of the clock (frame files are named by
     * it), and returns the file once the grid holds it.
     */
    private File capture(FrameExtractActivity activity, int position, int expectedFrames) throws InterruptedException {
        // Spins until the second changes, so the capture that follows starts early in a fresh
        // second. The name predicted below then matches the one the activity uses, and two
        // captures never share a second.
        for (long second = System.currentTimeMillis() / 1000; System.currentTimeMillis() / 1000 == second; ) {
            Thread.sleep(20);
        }
        ((VideoView) activity.findViewById(R.id.videoview)).seekTo(position);
        File frame = new File(frames, System.currentTimeMillis() / 1000 + ".jpg");
        activity.findViewById(R.id.capture).performClick();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // The file is written off the main thread, so the looper is idled until the grid reaches
        // the expected count.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == expectedFrames);
        assertTrue(frame.exists());
        return frame;
    }
}
