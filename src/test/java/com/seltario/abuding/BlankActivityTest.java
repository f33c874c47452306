package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
}
