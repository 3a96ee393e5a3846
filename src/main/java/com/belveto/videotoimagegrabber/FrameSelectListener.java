package com.belveto.videotoimagegrabber;

/**
 * Told which frame of FrameAdapter's list was tapped.
 */
public interface FrameSelectListener {
    void onFrameSelected(int position);
}
