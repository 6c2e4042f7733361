// Stand-in for the ad layer's device-info collector; no ad network is reached here, so it collects nothing.
package com.android.boot.ad;

import com.android.boot.Logger;

public class IdentifierTool {
    public static void collectDeviceInfo() {
        Logger.log("collectDeviceInfo");
    }
}
