/*
 * Drives the real register, login and personal screens under Robolectric against a local
 * MediaServer started for each test. Helpers type into form fields, tap buttons and read back the
 * latest toast, the started intent, or user.txt in the app's files directory, where a saved user
 * appears. Requesting a code reads the activity's m_verify_code so the test can type the code the
 * screen expects.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800138000";
    private MediaServer server;
    private MyApplication app;
    private File userFile;

    @Before
    public void setUp() throws Exception {
        // A new server is started for every test and stopped in tearDown.
        server = TestServer.start(BuildConfig.VERSION_CODE);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        userFile = new File(app.getFilesDir(), "user.txt");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the register form, taps register and returns the toast it showed (null: none). */
    private static String register(RegisterActivity activity, String phone, String code, String password,
                                   String retry, boolean agreed) {
        // Clearing earlier toasts makes a null result mean this tap showed none, which the tests
        // read as passing every input check.
        ShadowToast.reset();
        type(activity, R.id.editText_register_phoneNum, phone);
        type(activity, R.id.editText_register_code, code);
        type(activity, R.id.editText_register_password, password);
        type(activity, R.id.editText_register_password_retry, retry);
        ((CheckBox) activity.findViewById(R.id.checkBox_register_agreement)).setChecked(agreed);
        activity.findViewById(R.id.button_register_register).performClick();
        // Running the main looper lets anything the click posted, such as the toast, happen before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String requestCode(RegisterActivity activity, String phone) throws Exception {
        type(activity, R.id.editText_register_phoneNum, phone);
        activity.findViewById(R.id.button_register_code).performClick();
        // The condition handed to TestServer.waitFor is that m_verify_code has reached 6
        // characters; that field is then returned as the code to type.
        TestServer.waitFor(() -> activity.m_verify_code.length() == 6);
        return activity.m_verify_code;
    }

    @Test
    public void registerSavesTheUserAndOpensTheMainScreen() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(activity, PHONE);

        assertNull(register(activity, PHONE, code, "secret1", "secret1", true));
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<String> lines = Files.readAllLines(userFile.toPath());
        // Blank lines are dropped first, leaving phone, password, a non-empty token and the user
        // id, which is expected to be 1 for the first account on this test's server.
        lines.removeIf(String::isEmpty);
        assertEquals(List.of(PHONE, "secret1"), lines.subList(0, 2));
        assertFalse(lines.get(2).isEmpty());
        assertEquals("1", lines.get(3));
    }

    @Test
    public void registerChecksItsInputBeforeSendingAndRefusesAnExistingAccount() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(activity, PHONE);
        // Adding 1 modulo 1000000 always yields a different six-digit code: 123456 becomes 123457
        // and 999999 wraps to 000000.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

        // Each invalid form is refused before sending; the cases are an empty phone, ten digits, a
        // leading 2, a wrong code, five password characters, unequal passwords and an unchecked
        // agreement.
        assertEquals("手机号码不能为空", register(activity, "", code, "secret1", "secret1", true));
        assertEquals("手机号码不正确", register(activity, "1380013800", code, "secret1", "secret1", true));
        assertEquals("手机号码不正确", register(activity, "23800138000", code, "secret1", "secret1", true));
        assertEquals("验证码错误，请仔细输入", register(activity, PHONE, wrongCode, "secret1", "secret1", true));
        assertEquals("密码长度不能低于6位", register(activity, PHONE, code, "12345", "12345", true));
        assertEquals("密码不一致，请仔细检查", register(activity, PHONE, code, "secret1", "secret2", true));
        assertEquals("请阅读用户协议并且勾选确认", register(activity, PHONE, code, "secret1", "secret1", false));
        // The missing user file shows that none of the seven attempts ended in a saved user.
        assertFalse("nothing was sent", userFile.exists());

        register(activity, PHONE, code, "secret1", "secret1", true);
        TestServer.waitFor(userFile::exists);
        // A second screen registers the same phone with a new code; the refusal is expected in the
        // result text, not in a toast.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code2 = requestCode(again, PHONE);
        register(again, PHONE, code2, "secret2", "secret2", true);
        TextView result = again.findViewById(R.id.textview_register_result);
        TestServer.waitFor(() -> result.getText().toString().startsWith("账号已存在"));
    }

    @Test
    public void loginSignsInAndThePersonalScreenShowsThePhoneAfterARestart() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.textview_personal_phone).performClick();
        // The signed-out label opens LoginActivity; that intent is reused below to build the login
        // screen.
        Intent toLogin = shadowOf(personal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(register, PHONE, requestCode(register, PHONE), "secret1", "secret1", true);
        TestServer.waitFor(userFile::exists);
        // Deleting the file and clearing the current user leaves an existing account with nobody
        // signed in, so the login below starts from a signed-out state.
        userFile.delete();
        app.m_curr_user = null;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.editText_login_phoneNum, PHONE);
        type(login, R.id.editText_login_password, "wrong-password");
        login.findViewById(R.id.button_login_login).performClick();
        TestServer.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not save anything.
        assertFalse(userFile.exists());

        type(login, R.id.editText_login_password, "secret1");
        login.findViewById(R.id.button_login_login).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Clearing the user and calling app.onCreate again stands for a restart; the test expects
        // the user to come back from the saved file.
        app.m_curr_user = null;
        app.onCreate();
        PersonalActivity after = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) after.findViewById(R.id.textview_personal_phone)).getText().toString());
    }
}
