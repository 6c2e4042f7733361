/*
 * Walks the app's chain of screens in Robolectric as a device would: it fully sets up the
 * package's launch activity, prints its class, and prints the loaded page and the button labels of
 * any dialog still showing. It then follows whatever activity that screen started, and repeats
 * until a screen starts nothing.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.ta.wdjl.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start (mvn -q test -Dtest=Launch): does the device's part, launching the app as a launcher would. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // Sends every android.util.Log call the app makes to standard output, so its log lines
        // come out in order with the printed screens.
        ShadowLog.stream = System.out;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("On screen: " + type.getName());
            // getLatestDialog is the last dialog shown anywhere in this run, so the isShowing
            // check keeps a dismissed dialog from an earlier screen from being printed again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                WebView page = dialog.findViewById(R.id.wv_privacy_content);
                System.out.println("Dialog page: " + shadowOf(page).getLastLoadedUrl());
                Button refuse = dialog.findViewById(R.id.bt_refuse);
                Button consent = dialog.findViewById(R.id.bt_consent);
                System.out.println("Dialog buttons: [" + refuse.getText() + "] [" + consent.getText() + "]");
            }
            // Takes, and removes, the first intent this activity started; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
