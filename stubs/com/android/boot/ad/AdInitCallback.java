// Stand-in for the ad layer's init callback: holds the manager that AdManager.init makes.
package com.android.boot.ad;

import android.app.Activity;

public class AdInitCallback {
    public static AdManager adManagerInstance;

    public AdInitCallback(Activity activity) {
    }
}
