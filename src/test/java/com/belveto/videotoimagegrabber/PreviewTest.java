/*
 * Robolectric tests for PreviewActivity's share, save and delete menu actions on one real JPEG
 * frame in external storage. Each test writes the frame with frame(), starts the activity through
 * open() with that path and a one-item file list, clicks a menu item, and checks the intents,
 * broadcast, dialog and result that follow. The @Before step clears FileProvider's static root
 * cache so each test's URIs are built against its own storage directory.
 */
package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belveto.videotoimagegrabber.activities.PreviewActivity;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * The content URI expected for the file that frame() writes: the fileprovider authority, the
     * root named external, then the folder and file name, with the space percent-encoded.
     */
    private static final Uri PROVIDER_URI =
            Uri.parse("content://com.belveto.videotoimagegrabber.fileprovider/external/Video%20To%20Photo/100.jpg");

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it has to be made accessible and is read with
        // get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Share goes in two hops: PreviewActivity starts Photoshare with the provider URI as both data
     * and EXTRA_OUTPUT, and Photoshare wraps an ACTION_SEND with that URI in a chooser.
     */
    @Test
    public void shareHandsTheProviderUriToPhotoshareAndOnToTheChooser() {
        PreviewActivity activity = open(frame());

        shadowOf(activity).clickMenuItem(R.id.shareIcon);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        assertEquals(PROVIDER_URI, share.getData());
        assertEquals(PROVIDER_URI, share.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The read-grant flag is tested with a mask because other flags may be set too, unlike the
        // exact flags check on the gallery intent below.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(share.hasExtra("NativeAdId") && share.hasExtra("AdmobAdId"));

        // setup() runs onCreate, where the stub Photoshare starts the chooser, so the next started
        // activity is the chooser intent and EXTRA_INTENT holds the wrapped send.
        Photoshare photoshare = Robolectric.buildActivity(Photoshare.class, share).setup().get();
        Intent send = shadowOf(photoshare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PROVIDER_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveScansTheFileAndTheSnackbarOpensItInTheGallery() {
        File frame = frame();
        PreviewActivity activity = open(frame);

        shadowOf(activity).clickMenuItem(R.id.okay);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(frame), scan.getData());
        // The snackbar is shown through the main looper, so its views are only found after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved successfully", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = activity.findViewById(R.id.snackbar_action);
        assertEquals("Open in Gallery", action.getText().toString());

        action.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(PROVIDER_URI, view.getData());
        // Exact equality: the gallery intent must carry the read grant and no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void deleteAsksThenRemovesFileAndMediaStoreRowAndReturnsResult2WithoutIt() {
        File frame = frame();
        // Any query on EXTERNAL_CONTENT_URI gets one row with id 5 and the frame's path, so the
        // deleted URI expected below is that table URI with 5 appended.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TestSupport.mediaRow(5, frame.getPath()));
        PreviewActivity activity = open(frame);

        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel first: the dialog must close and the file must stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(frame.exists());

        shadowOf(activity).clickMenuItem(R.id.deleteIcon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frame.exists());
        assertEquals(Collections.singletonList(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)),
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeletedUris());
        // After deleting the only entry, the result is code 2 with an empty filelist, and the
        // activity finishes.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(Collections.emptyList(), shadowOf(activity).getResultIntent().getStringArrayListExtra("filelist"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes a 32x32 red JPEG at <external storage>/Video To Photo/100.jpg, the path that
     * PROVIDER_URI names.
     */
    private static File frame() {
        File frames = new File(Environment.getExternalStorageDirectory(), "Video To Photo");
        return TestSupport.jpeg(new File(frames, "100.jpg"));
    }

    private static PreviewActivity open(File frame) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("imagepath", frame.getPath())
                .putStringArrayListExtra("filelist", new ArrayList<>(Collections.singletonList(frame.getPath())));
        // setup() takes the activity through create, start and resume so the menu exists before it
        // is clicked.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }
}
