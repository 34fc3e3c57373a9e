/*
 * Formats an epoch-seconds string as a date, using a new formatter for each call.
 */
package com.brilanix.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a server time stamp (Unix epoch seconds as text, e.g. "1714572300") into "MM,d,yyyy"
 * in the phone's time zone, e.g. "05,1,2024", as ChatComment splits it.
 */
public class TimeDateTransform {

    public String getStrTime(String strSeconds) {
        // SimpleDateFormat is not thread-safe, so a new one per call avoids sharing it; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("MM,d,yyyy", Locale.US);
        // Spaces around the number are allowed; text that is not a number throws
        // NumberFormatException, and the seconds become milliseconds as a long.
        return format.format(new Date(Long.parseLong(strSeconds.trim()) * 1000L));
    }
}
