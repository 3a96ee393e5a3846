/*
 * main runs the single test below through JUnitCore, prints each failure's stack trace to stderr,
 * and exits with 0 on success or 1 otherwise. The test starts the launcher activity, waits on the
 * main looper, and then walks the window's view tree.
 */
package com.belveto.videotoimagegrabber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: launches the activity that the manifest names
 * as MAIN/LAUNCHER, as a launcher would, runs the main looper until the loading ad has answered
 * and the promo list has arrived, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is found by name from the launch intent's component. asSubclass
        // throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, the same lifecycle a
        // launcher start goes through.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        // Polls for up to 10000 ms and ends early once the grid has an adapter. A timeout fails
        // nothing, and the grid then prints without items. The sleep gives background threads time
        // to post results to the idled looper.
        for (long end = System.currentTimeMillis() + 10000; grid.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs work posted after the adapter was set, such as laying out its items.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with an id and text prints as, for example, #app_name "Alpha".
        String line = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += "\"" + ((TextView) view).getText() + "\"";
        }
        // Views with neither an id nor text print nothing and add no indent, so their children
        // appear at the parent's depth.
        if (!line.isEmpty()) {
            System.out.println(indent + line);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
