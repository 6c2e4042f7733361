// Stand-in for the Xiaomi game-center SDK: no account can sign in here, and the exit dialog is a plain one.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final int NOT_SIGNED_IN = -1;
    private static final int EXIT = 10001;
    private static final int EXIT_CANCELLED = 0;
    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.d(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.d(TAG, "miLogin: no account can sign in here");
        listener.finishLoginProcess(NOT_SIGNED_IN, null);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> listener.onExit(EXIT))
                .setNegativeButton("取消", (dialog, which) -> listener.onExit(EXIT_CANCELLED))
                .show();
    }
}
