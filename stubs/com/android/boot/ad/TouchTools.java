// Stand-in for the ad layer's touch helper: holds the game's activity.
package com.android.boot.ad;

import android.app.Activity;

public class TouchTools {
    public static Activity mainActivity;
}
