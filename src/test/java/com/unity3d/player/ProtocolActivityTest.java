/*
 * Checks the launcher's consent screen under Robolectric: each test starts the manifest's launch
 * activity afresh, then taps a dialog button or presets a stored flag, and asserts on what
 * follows. The flag is the boolean "agree" in the preferences file "aa". Consent sets it, tells
 * the game-center SDK, starts MarMainActivity and finishes. Refusal exits the process with status
 * 0, and a stored true skips the dialog altogether.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.mar.sdk.MarMainActivity;
import com.ta.wdjl.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    /**
     * Robolectric gives each test a new application, so the preferences file "aa" starts empty
     * unless a test writes it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity as the device does. */
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names its activity only by class name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so this passes only if the game screen
     * was the first activity started, and it can be called once per activity.
     */
    private static void assertStartsGameAndFinishes(Activity activity) {
        assertEquals(MarMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsNonCancelablePolicyDialog() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof ProtocolActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable means Back and outside taps do not dismiss the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        WebView page = dialog.findViewById(R.id.wv_privacy_content);
        assertEquals("http://policy.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void agreeStoresFlagTellsSdkAndStartsGame() throws Exception {
        Activity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_consent).performClick();
        assertTrue(app.getSharedPreferences("aa", Context.MODE_PRIVATE).getBoolean("agree", false));
        // get(0) needs onUserAgreed to be the first message under that tag, so it must come before
        // any other game-center call that logs.
        assertEquals("onUserAgreed", ShadowLog.getLogsForTag("MiCommplatform").get(0).msg);
        assertStartsGameAndFinishes(activity);
    }

    @Test
    public void refuseExitsWithStatusZero() throws Exception {
        launch();
        // The empty checkPermission lets every other check pass, including the reset in finally.
        // checkExit turns System.exit into an exception carrying its status, so the test JVM keeps
        // running and can read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_refuse).performClick();
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Without this reset, every later System.exit in this JVM would throw.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void returningUserGoesStraightToGame() throws Exception {
        // commit writes synchronously, so the flag is in place before the launcher reads it.
        app.getSharedPreferences("aa", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
        Activity activity = launch();
        // Null means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertStartsGameAndFinishes(activity);
    }
}
