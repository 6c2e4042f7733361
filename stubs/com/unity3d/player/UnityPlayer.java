// Stand-in for the Unity engine's player view: a plain FrameLayout that logs each call the activity hands it.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /**
     * Ignores the listener, so it never hears back, unlike Unity, which calls it when the engine
     * unloads or quits.
     */
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The engine takes every event it is given. */
    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    public void configurationChanged(Configuration newConfig) { Log.d(TAG, "configurationChanged " + newConfig); }

    public void destroy() { Log.d(TAG, "destroy"); }

    public void lowMemory() { Log.d(TAG, "lowMemory"); }

    public void newIntent(Intent intent) { Log.d(TAG, "newIntent " + intent); }

    public void pause() { Log.d(TAG, "pause"); }

    public void resume() { Log.d(TAG, "resume"); }

    public void windowFocusChanged(boolean hasFocus) { Log.d(TAG, "windowFocusChanged " + hasFocus); }
}
