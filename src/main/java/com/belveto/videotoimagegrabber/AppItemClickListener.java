/*
 * A GestureDetector built in the constructor is fed the touches that RecyclerView offers through
 * onInterceptTouchEvent. The listener is called only when a child lies under the touch and the
 * detector reports a completed single tap. Interception always answers false, so the RecyclerView
 * keeps scrolling and its children still get every event.
 */
package com.belveto.videotoimagegrabber;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView child with that child and its adapter position.
 */
public class AppItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public AppItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // The detector answers true only from onSingleTapUp, so it reports true for the up event
        // of a tap and false for presses, moves and scrolls.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) while the
            // item is being removed.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // With false, this listener never takes over the gesture, so onTouchEvent below is never
        // called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
