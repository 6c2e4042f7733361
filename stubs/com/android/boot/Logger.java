// Stand-in for the ad layer's logger: writes to logcat.
package com.android.boot;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("Logger", message);
    }
}
