/*
 * Manual entry point rather than an assertion test. It starts MediaServer on the system's tessdata
 * folder with the app's own version code, launches the activity that the manifest names for the
 * launcher, prints the activity and application class names, and prints the policy dialog's texts
 * when one is showing. The server is stopped in finally, so the JVM proxy properties it set are
 * cleared even when the launch throws.
 */
package com.seltario.abuding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.MediaServer;

/**
 * The start (README): launches the app as Android's launcher does, with the server stand-in up,
 * and prints what the screen shows. Not part of the test run: mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Giving the app's own version code means the update check finds no newer version.
        MediaServer server = new MediaServer(new File("/usr/share/tesseract-ocr/5/tessdata"), BuildConfig.VERSION_CODE, "abuding.apk");
        server.start();
        try {
            Activity activity = launch();
            System.out.println("Started " + activity.getClass().getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ")");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog is null when no dialog has been shown, and a dismissed dialog is
            // skipped.
            if (dialog != null && dialog.isShowing()) {
                for (int id : new int[] {R.id.textview_policy_title, R.id.textview_policy_server, R.id.textview_policy_privacy,
                        R.id.button_policy_left, R.id.button_policy_right}) {
                    // Assumes the showing dialog is the policy dialog; an id that is missing from
                    // its layout gives null and a NullPointerException.
                    System.out.println("  " + ((TextView) dialog.findViewById(id)).getText());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, started with the launcher's intent. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs main-thread work that was posted during startup, such as a dialog shown later,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
