package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.belveto.videotoimagegrabber.newscreen.CrossPromoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startStretchesOverlayThenShowsPromoHeaderAndGridOnceTheLoadingAdFails() {
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.ad_loading_layout);

        assertEquals(activity.screenHeight, overlay.getLayoutParams().height);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recyclerView).getVisibility());
    }

    @Test
    public void offlineStartKeepsPromoHiddenAndAppBarUndraggable() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trMorerelative).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recyclerView).getVisibility());
        AppBarLayout appBar = activity.findViewById(R.id.appBarLayout);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        assertFalse(behavior.onInterceptTouchEvent((CoordinatorLayout) appBar.getParent(), appBar,
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
