package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

final class TestSupport {

    /**
     * Runs the main looper, moving the clock on, until the condition holds: for work that other
     * threads post to it, some of it delayed.
     */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Has Debian's ffmpeg write the output file from the given input options. */
    static File ffmpeg(File output, String... inputOptions) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(inputOptions));
        command.add(output.getPath());
        output.getParentFile().mkdirs();
        try {
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return output;
    }

    /** A small one-colour JPEG image. */
    static File jpeg(File output) {
        return ffmpeg(output, "-f", "lavfi", "-i", "color=c=red:size=32x32", "-frames:v", "1");
    }

    /** A MediaStore cursor of one row, with this _id and _data. */
    static BaseCursor mediaRow(long id, String data) {
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return "_id".equals(column) ? 0 : 1;
            }

            @Override
            public long getLong(int column) {
                return id;
            }

            @Override
            public String getString(int column) {
                return data;
            }

            @Override
            public void close() {
            }
        };
    }

    /** The analytics stand-in logged SELECT_CONTENT for the package with this item name. */
    static void assertAnalytics(String packageName, String itemName) {
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(logged, logged.startsWith("select_content ") && logged.contains("item_id=" + packageName)
                && logged.contains("item_name=" + itemName) && logged.contains("content_type=image"));
    }
}
