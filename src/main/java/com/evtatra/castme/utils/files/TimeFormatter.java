/*
 * Formats a millisecond duration as m:ss, or as h:mm:ss from one hour up. For example, 3,725,000
 * ms gives 1:02:05 and 65,000 ms gives 1:05.
 */
package com.evtatra.castme.utils.files;

import java.util.Locale;

public final class TimeFormatter
{
    public static String formatDuration(long milliseconds)
    {
        // Integer division drops any fraction of a second, so 59,999 ms gives 0:59.
        long seconds = milliseconds / 1000;

        long hours = seconds / 3600;

        seconds %= 3600;

        long minutes = seconds / 60;

        seconds %= 60;

        if(hours == 0)
        {
            return String.format(Locale.US, "%d:%02d", minutes , seconds);
        }

        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }

}
