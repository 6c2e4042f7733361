/*
 * Drives the game screen, MarMainActivity, under Robolectric and checks how it wires the SDKs and
 * the engine view. Before each test the agreement flag is stored and the launcher runs. The intent
 * the launcher starts is then used to set up the game activity, whose controller is kept for later
 * lifecycle steps. Tests poke the screen with taps, broadcasts, keys and lifecycle calls. They
 * read back the result from messages logged under each tag and from static fields the ad classes
 * hold.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.boot.ad.AdInitCallback;
import com.android.boot.ad.AdManager;
import com.android.boot.ad.TouchTools;
import com.mar.sdk.MarMainActivity;
import com.ta.wdjl.mi.R;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can step the same activity through pause, resume, focus, new intent and
     * destroy after setup.
     */
    private ActivityController<MarMainActivity> controller;
    private MarMainActivity activity;

    /** Starts the game screen as the launcher does for a user who agreed before. */
    @Before
    public void startGame() {
        // Stored before the launcher is built, so it skips the consent dialog and starts the game
        // straight away.
        app.getSharedPreferences("aa", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
        ProtocolActivity launcher = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // The game activity gets the very intent the launcher started it with; setup runs it
        // through create, start and resume.
        controller = Robolectric.buildActivity(MarMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /**
     * Messages only, in logging order; logs cover the whole test, so the list also holds what
     * setup wrote.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs everything already posted to the main looper, such as a broadcast delivery, without
        // moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertIcon(View icon, int drawable, int gravity) {
        // getCreatedFromResId is the drawable resource the image was loaded from, so the picture
        // is checked by its id.
        assertEquals(drawable, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
        assertEquals(gravity, ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity);
    }

    @Test
    public void startShowsPlayerWithIconsAndStartsSdks() {
        UnityPlayer player = activity.mUnityPlayer;
        FrameLayout root = (FrameLayout) player.getParent();
        // The player sits in a FrameLayout that is the first child of the window's content frame.
        assertSame(root, activity.<FrameLayout>findViewById(android.R.id.content).getChildAt(0));
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertTrue(player.isFocused());
        // The privacy icon is the player's own first child, while the second icon is a sibling of
        // the player in root, after it.
        View privacy = player.getChildAt(0);
        assertIcon(privacy, R.drawable.hx_privacy, Gravity.BOTTOM | Gravity.LEFT);
        // LayoutParams sizes are in pixels.
        assertEquals(70, privacy.getLayoutParams().width);
        assertEquals(70, privacy.getLayoutParams().height);
        assertIcon(root.getChildAt(1), R.drawable.shil, Gravity.BOTTOM | Gravity.RIGHT);
        // -1 is what the MiCommplatform stub's miLogin reports, so this shows the game asked to
        // log in during start.
        assertTrue(log("Logger").contains("登录 => -1"));
        assertTrue(log("Logger").contains("MiMoNewSdk init onSuccess"));
        assertNotNull(AdInitCallback.adManagerInstance);
        // Exactly one of each, so starting the screen initialises the ad layer and collects device
        // info once, not again on resume.
        assertEquals(1, Collections.frequency(log("Logger"), "AdManager init"));
        assertEquals(1, Collections.frequency(log("Logger"), "collectDeviceInfo"));
        assertSame(activity, TouchTools.mainActivity);
        // isFront is true after setup's resume; a later test checks that pausing clears it.
        assertTrue(AdManager.isFront);
    }

    @Test
    public void privacyIconTapOpensPolicyPage() {
        activity.mUnityPlayer.getChildAt(0).performClick();
        // The tap starts a view intent for the same policy address the consent dialog loads.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://policy.example/privacy.html", intent.getDataString());
    }

    private void sendAdTest(String id) {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent("AdTest").setPackage(app.getPackageName());
        activity.sendBroadcast(id == null ? intent : intent.putExtra("ID", id));
        // Delivery is posted to the main looper, so idle makes it run before the caller reads the
        // log.
        idle();
    }

    @Test
    public void adTestBroadcastReachesAdManager() {
        // A broadcast without an ID extra must log nothing at all.
        int before = log("Logger").size();
        sendAdTest(null);
        assertEquals(before, log("Logger").size());
        // ID 0 asks for a rewarded video; the AdManager stub logs and calls onFailed at once.
        sendAdTest("0");
        assertTrue(log("Logger").contains("showReward: no ad network here"));
        // ID 1 asks for an interstitial 3000 ms later; the stub only logs that delay and schedules
        // nothing.
        sendAdTest("1");
        assertTrue(log("Logger").contains("sendMessage Interstitial in 3000 ms"));
        sendAdTest("4");
        // The container prints with its identity hash, so the expected text is built from the same
        // instance the ad manager holds.
        String templateC = "showNative TemplateC in " + AdInitCallback.adManagerInstance.containerTemplateC;
        // ID 4 shows the native template after 300 ms: at 299 ms it has not run, and one more
        // millisecond brings the clock to 300, where it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertFalse(log("Logger").contains(templateC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(log("Logger").contains(templateC));
    }

    private AlertDialog pressBack() {
        // Only a key down is sent, and the quit dialog must already be showing after it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cast holds because the MiCommplatform stub builds its exit dialog as an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backKeyAsksToQuitAndQuitKillsTheProcess() {
        // Negative is the cancel button, which reports code 0; the process must survive it.
        pressBack().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Positive reports 10001, and the game must then kill its own process, which ShadowProcess
        // records instead of doing.
        pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleAndInputReachUnityPlayer() {
        // Pausing must clear AdManager.isFront, and resuming must set it again.
        controller.pause();
        assertFalse(AdManager.isFront);
        controller.resume();
        assertTrue(AdManager.isFront);
        controller.windowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        Intent intent = new Intent("next");
        controller.newIntent(intent);
        // The activity stores the new intent, so getIntent returns that same object afterwards.
        assertSame(intent, activity.getIntent());
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Three low-memory calls here, but the end expects exactly two lowMemory messages, so one
        // of these three must not reach the player.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // KEYCODE_A is 29, the keyCode the expected injectEvent text looks for below.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Down time 0, event time 0, ACTION_DOWN at x 1 and y 1, no meta state; it must reach both
        // the ad layer's touch listener and the player.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(log("Logger").contains("setTouchListener ACTION_DOWN"));
        controller.destroy();
        List<String> player = log("UnityPlayer");
        // Checked by prefix, since the printed events and intent run on with more fields; each
        // prefix names a call the activity must have forwarded.
        for (String call : new String[]{"pause", "resume", "windowFocusChanged true", "configurationChanged", "newIntent",
                "injectEvent KeyEvent { action=ACTION_DOWN, keyCode=29", "injectEvent MotionEvent { action=ACTION_DOWN", "destroy"}) {
            assertTrue(call, player.stream().anyMatch(message -> message.startsWith(call)));
        }
        // Exact count, so a third lowMemory call fails this just as a missing one does.
        assertEquals(2, player.stream().filter("lowMemory"::equals).count());
    }

    @Test
    public void engineCallbacksLogAndUnloadMovesTaskToBack() {
        activity.onUnityPlayerQuitted();
        assertTrue(log("Lifecycle").contains("onUnityPlayerQuitted"));
        // Unloading the engine must send the task to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void doLoginLogs() {
        // The casts pick each doLogin overload; both take null, and together they must log exactly
        // two XiaoMiSDK messages.
        activity.doLogin((MiAccountInfo) null);
        activity.doLogin((OnLoginProcessListener) null);
        assertEquals(2, log("XiaoMiSDK").size());
    }
}
