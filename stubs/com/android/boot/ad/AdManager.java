// Stand-in for the ad layer's manager: no ad network is reached here, so it logs each ad asked for.
package com.android.boot.ad;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.boot.Logger;

public class AdManager {
    public static final String Interstitial = "Interstitial";
    public static final String FullInterstitial = "FullInterstitial";
    public static final String Banner = "Banner";
    public static final String TemplateA = "TemplateA";
    public static final String TemplateB = "TemplateB";
    public static final String TemplateC = "TemplateC";
    public static final String TemplateD = "TemplateD";
    public static boolean isFront;

    public final FrameLayout containerTemplateC;

    private AdManager(Activity activity) {
        containerTemplateC = new FrameLayout(activity);
    }

    public static void init(Activity activity, AdInitCallback callback) {
        AdInitCallback.adManagerInstance = new AdManager(activity);
        Logger.log("AdManager init");
    }

    public void showReward(RewardCallback callback) {
        Logger.log("showReward: no ad network here");
        callback.onFailed();
    }

    public void sendMessage(int delayMillis, boolean flag, String adType) {
        Logger.log("sendMessage " + adType + " in " + delayMillis + " ms");
    }

    public void showNative(ViewGroup container, String adType, boolean flag) {
        Logger.log("showNative " + adType + " in " + container);
    }

    public void setTouchListener(MotionEvent event) {
        Logger.log("setTouchListener " + MotionEvent.actionToString(event.getAction()));
    }
}
