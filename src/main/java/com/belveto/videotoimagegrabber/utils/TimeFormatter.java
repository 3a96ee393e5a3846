/*
 * Formats a duration in milliseconds as [h:]m:ss, showing hours only when there is at least one.
 */
package com.belveto.videotoimagegrabber.utils;

public class TimeFormatter {

    /**
     * Hours have no upper limit, and minutes are not zero-padded. For example, 3,725,000 ms gives
     * 1 hour with 125,000 ms left over, which is 2 minutes and 5 seconds, so the result is
     * "1:2:05"; 65,000 ms gives "1:05".
     */
    public String formatDuration(long duration) {
        int hours = (int) (duration / (3600 * 1000));
        int minutes = (int) (duration % (3600 * 1000) / (1000 * 60));
        int seconds = (int) ((duration % (3600 * 1000)) % (1000 * 60) / 1000);
        String durationStr = "";
        if (hours > 0) {
            durationStr = hours + ":";
        }
        durationStr += minutes + ":";
        if (seconds>=10){
            durationStr += seconds+"";
        }else {
            durationStr += "0"+seconds;
        }
        return durationStr;
    }

}
