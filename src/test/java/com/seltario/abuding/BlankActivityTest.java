/*
 * Checks the first-run consent dialog shown when StartApp.launch opens BlankActivity: its texts,
 * that every control closes it, where each control leads, and whether the dialog returns on the
 * next launch.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlankActivityTest {
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchShowsConsentDialog() throws Exception {
        // The first launch must land on BlankActivity and leave a PolicyAdapter showing with the
        // expected title, link and button texts.
        assertTrue(StartApp.launch() instanceof BlankActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyAdapter);
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", text(dialog, R.id.textview_policy_title));
        assertEquals("1.用户协议", text(dialog, R.id.textview_policy_server));
        assertEquals("2.隐私政策", text(dialog, R.id.textview_policy_privacy));
        assertEquals("暂不使用", text(dialog, R.id.button_policy_left));
        assertEquals("同意", text(dialog, R.id.button_policy_right));
    }

    /**
     * Shared by every control: tap it, require the dialog to be closed by the tap itself, and
     * return the screen the tap started.
     */
    private static Intent click(Activity activity, Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeingOpensTheMainScreenAndLaterLaunchesSkipTheDialog() throws Exception {
        Activity first = StartApp.launch();
        Intent main = click(first, ShadowDialog.getLatestDialog(), R.id.button_policy_right);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Resetting the shadow drops the earlier dialog, so a null latest dialog proves the second
        // launch showed none.
        ShadowDialog.reset();
        Activity second = StartApp.launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Having agreed once, a later launch goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentLinksOpenTheirPageAndTheDialogShowsAgainNextLaunch() throws Exception {
        Activity first = StartApp.launch();
        Intent agreement = click(first, ShadowDialog.getLatestDialog(), R.id.textview_policy_server);
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("BlankActivity", agreement.getStringExtra("src"));

        ShadowDialog.reset();
        Activity second = StartApp.launch();
        Intent privacy = click(second, ShadowDialog.getLatestDialog(), R.id.textview_policy_privacy);
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("BlankActivity", privacy.getStringExtra("src"));

        ShadowDialog.reset();
        // Opening either document does not count as agreeing, so a third launch still shows the
        // dialog.
        StartApp.launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
