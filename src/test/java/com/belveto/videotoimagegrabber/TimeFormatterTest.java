/*
 * Checks formatDuration on millisecond inputs with and without an hour part.
 */
package com.belveto.videotoimagegrabber;

import static org.junit.Assert.assertEquals;

import com.belveto.videotoimagegrabber.utils.TimeFormatter;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void hoursShowOnlyWhenPresentAndSecondsArePadded() {
        TimeFormatter formatter = new TimeFormatter();
        assertEquals("0:09", formatter.formatDuration(9999));
        assertEquals("59:59", formatter.formatDuration(3599000));
        // 3725000 ms is 1 h, 2 min and 5 s: minutes stay unpadded after the hour, while seconds
        // are padded.
        assertEquals("1:2:05", formatter.formatDuration(3725000));
    }
}
