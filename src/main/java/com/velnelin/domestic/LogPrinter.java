/*
 * Writes a debug log message in chunks of at most 3072 characters, in order; an empty or null tag
 * or message logs nothing.
 */
package com.velnelin.domestic;

import android.text.TextUtils;
import android.util.Log;

public class LogPrinter {
    public static void logLongMessage(String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) return;
        int max = 1024 * 3;
        if (message.length() <= max) {
            Log.d(tag, message);
        } else {
            // For 7000 characters this logs two 3072-character chunks, then the last 856.
            while (message.length() > max) {
                String logContent = message.substring(0, max);
                message = message.substring(max);// 剩余未输出的内容
                Log.d(tag, logContent);
            }
            Log.d(tag, message);
        }
    }
}
