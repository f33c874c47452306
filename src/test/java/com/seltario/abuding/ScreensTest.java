/*
 * Robolectric tests that drive screens by clicking views or menu items, take the intent each click
 * started from the activity's shadow, and build the next screen from that same intent so its
 * extras, such as "src", reach it. Back buttons are then checked by the class of the screen they
 * open. The register and About Us paths check the two documents, and the main and mall tabs check
 * how the screens are linked. The last test installs its own default handler before CrashHandler,
 * so that it can see the exception being written to a log and then handed on.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Taps the view and returns the screen it opened. */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap returns
        // only the intent its own click started; it is null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the explicit component's class name; an intent without a component gives a
        // NullPointerException here, not an assertion failure.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; an id that is not in the layout gives null and a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void documentsShowTheirTextAndGoBackToTheScreenNamedBySrc() {
        // setup() runs create, start and resume, so click listeners set up in those steps are in
        // place before any tap.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        Intent toAgreement = tap(register, R.id.textview_register_agreement1);
        // Building from the captured intent hands over its extras, which the document's back
        // button reads to pick its target.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertTrue(text(agreement, R.id.textView_agreement).contains("用户协议"));
        assertOpens(RegisterActivity.class, tap(agreement, R.id.imageButton_agreement_back));

        // The register screen is reused; the agreement intent was already taken from the queue, so
        // this is the privacy click's intent.
        Intent toPrivacy = tap(register, R.id.textview_register_privacy);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, toPrivacy).setup().get();
        assertTrue(text(privacy, R.id.textView_privacy).contains("隐私政策"));
        assertOpens(RegisterActivity.class, tap(privacy, R.id.imageButton_privacy_back));
    }

    @Test
    public void aboutUsFromTheOptionsMenuShowsTheVersionAndItsDocuments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow dispatches the item to the activity's options-item handler as if it had been
        // chosen from the menu.
        shadowOf(main).clickMenuItem(R.id.action_aboutus);
        Intent toAbout = shadowOf(main).getNextStartedActivity();
        assertOpens(AboutUs.class, toAbout);

        AboutUs about = Robolectric.buildActivity(AboutUs.class, toAbout).setup().get();
        // Only the suffix is checked, so any label before the version text passes.
        assertTrue(text(about, R.id.textview_about_us_version).endsWith("Android版1.80"));
        Intent toAgreement = tap(about, R.id.textview_about_us_agreenment);
        assertEquals("AboutUs", toAgreement.getStringExtra("src"));
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, toAgreement).setup().get();
        assertOpens(AboutUs.class, tap(agreement, R.id.imageButton_agreement_back));
        // The privacy intent is only checked for its extra; no PrivacyActivity is built for it
        // here.
        Intent toPrivacy = tap(about, R.id.textview_about_us_privacy);
        assertEquals("AboutUs", toPrivacy.getStringExtra("src"));
        assertOpens(PersonalActivity.class, tap(about, R.id.imageButton_about_us_back));
    }

    @Test
    public void mallTabOpensTheMallWithItsTitleAndItsTabsLeadBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the "mine" tab's intent first leaves the queue empty, so toMall belongs to the
        // mall tap alone.
        assertOpens(PersonalActivity.class, tap(main, R.id.layout_init_mine));
        Intent toMall = tap(main, R.id.layout_init_mall);
        assertOpens(MallActivity.class, toMall);

        MallActivity mall = Robolectric.buildActivity(MallActivity.class, toMall).setup().get();
        assertEquals("商城", text(mall, R.id.textview_title_mall));
        assertOpens(MainActivity.class, tap(mall, R.id.imageButton_mall_back));
        // Both the back button and this tab lead to MainActivity.
        assertOpens(MainActivity.class, tap(mall, R.id.layout_mall_tingting));
        assertOpens(PersonalActivity.class, tap(mall, R.id.layout_mall_mine));
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As on a device, the platform's handler (which ends the process) is in place when the app
        // installs its own.
        List<Throwable> handedOn = new ArrayList<>();
        // The order matters: set before init, this lambda is the default handler when CrashHandler
        // is installed, and the assertions at the end show that CrashHandler hands exceptions on
        // to it. Setting it after init would replace CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(main.getApplicationContext(), MyApplication.class);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash on a background thread");
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread before it ends, so after join
        // both the log and handedOn are complete.
        thread.join();

        File[] logs = main.getFilesDir().listFiles((dir, name) -> name.endsWith(".log"));
        // Exactly one log is expected, which relies on Robolectric giving each test a new files
        // directory.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("java.lang.IllegalStateException: crash on a background thread"));
        // The stack trace contains the lambda's frame in this class, which shows the full trace
        // was written and not only the message.
        assertTrue(log.contains("at com.seltario.abuding.ScreensTest"));
        assertEquals(1, handedOn.size());
        assertEquals("crash on a background thread", handedOn.get(0).getMessage());
    }
}
