/*
 * Drives the sign-up screen. The code button validates the phone number, asks the server for a
 * verification code and starts a 60-second countdown thread. The register button checks the phone,
 * the six-character code against the one the server returned, the matching passwords and the
 * agreement box, and only then posts phone and password. Network replies arrive on OkHttp worker
 * threads and reach the views only through Runnables posted to m_handler. A successful
 * registration stores the returned token and user id in the shared MyApplication user, writes it
 * to the files directory and opens MainActivity as a fresh task.
 */
package com.seltario.abuding;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RegisterActivity extends AppCompatActivity {

    public TextView m_agreement_textview;
    public TextView m_privacy_textview;
    public Button m_register_register_button;
    public Button m_register_code_button;
    public ImageButton m_back_button;
    /**
     * Created in onCreate on the UI thread, so every Runnable posted to it from the countdown
     * thread or the network callbacks runs on the main looper, where views may be touched.
     */
    private Handler m_handler = null;

    /**
     * Holds the code returned by the last successful code request; it stays empty until such a
     * reply arrives, and Register compares the typed code against it.
     */
    String m_verify_code = "";
    private MyApplication m_app = null;
    private CheckBox m_check_box = null;
    private String m_tmp_phone_number = "";
    /**
     * Together with m_sen_code_cnt_max, this limits code requests per activity instance:
     * postRequest_code counts each send, and once the count reaches 5 it shows the error text
     * instead of contacting the server.
     */
    private int m_send_code_cnt = 0;
    private int m_sen_code_cnt_max = 5;
    /**
     * One OkHttp client is shared by the code and register requests; enqueue runs both calls off
     * the UI thread.
     */
    final OkHttpClient client = new OkHttpClient();
    /**
     * The endpoint name "register" or "code" is appended directly to this base, so it must keep
     * its trailing slash.
     */
    private String m_server_url = "http://media.example/api/";

    /**
     * Runs the resend countdown off the UI thread. m_code_start_flag makes a second start return
     * at once while a countdown is active, so repeated taps do not stack timers. The thread greys
     * the button, then posts one tick per second. Each tick shows the current value and decrements
     * it on the UI thread, so starting from 60 the loop posts roughly 61 ticks (60 down to 0)
     * before m_lastTime turns negative. It then restores the green button and clears the flag.
     */
    public class ThreadLastTime extends Thread{

        @Override
        public void run() {

            try{

                if (m_code_start_flag)
                    return;

                m_code_start_flag = true;
                m_lastTime = 60;

                m_handler.post(runnableSetCodeButtonGray);

                // m_lastTime is decremented by runnableShowCurrentSecond on the UI thread
                while (m_lastTime >= 0)
                {
                    m_handler.post(runnableShowCurrentSecond);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                m_handler.post(runnableSetCodeButtonGreen);
                // The flag is cleared only after the green state is posted, which lets the next
                // tap start a new countdown.
                m_code_start_flag =false;



            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the failed-to-get-code text in red in the result view. It is posted when the send
     * limit is reached, when the network fails, or when the reply has a non-zero code or cannot be
     * parsed.
     */
    Runnable runnableCodeError = new Runnable() {
        @Override
        public void run() {
            try{
                TextView textView =(TextView) findViewById(R.id.textview_register_result);
                textView.setTextColor(Color.RED);
                textView.setText("获取验证码失败");
            }catch (Exception e){
            e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_register);
        try {

            m_app = (MyApplication)this.getApplication();
            RegisterButtonInit();
            CodeButtonInit();
            BackButtonInit();
            AgreementTextInit();
            PrivacyTextInit();

            // Created after the listeners are set; the listeners use it only when a click arrives,
            // and clicks are not delivered until onCreate has returned.
            m_handler = new Handler();

            // Adds this instance to the shared activity list; onDestroy removes it again.
            m_app.m_activity_list.add(this);

            EditText editText = (EditText) findViewById(R.id.editText_register_phoneNum);
            // The phone field gets a phone keyboard and the code field a numeric one.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

            EditText editText_code = (EditText) findViewById(R.id.editText_register_code);
            editText_code.setInputType(InputType.TYPE_CLASS_NUMBER);

            m_check_box = (CheckBox)findViewById(R.id.checkBox_register_agreement);
            // The agreement starts unchecked, so Register blocks until the user ticks it.
            m_check_box.setChecked(false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires the register button to Register. The int result is always 0 and onCreate ignores it.
     */
    private int RegisterButtonInit()
    {
        try {
            m_register_register_button =(Button)findViewById(R.id.button_register_register);
            m_register_register_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Register();
                }
        });
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Accepts only an 11-character string that starts with '1' and holds only ASCII digits. For
     * example, "12345678901" passes, while "22345678901" and "1234567890a" fail. Each failure
     * shows the incorrect-number toast before returning false.
     */
    private boolean IsMoble(String mobile)
    {
        if (mobile.length() != 11)
        {
            showShortMsg("手机号码不正确");
            return false;
        }
        char start = mobile.charAt(0);
        char start2 = '1';
        if (start != start2)
        {
            showShortMsg("手机号码不正确");
            return false;
        }

        for (int i = 0; i < 11; i++)
        {

            char cur = mobile.charAt(i);
            if (cur < '0' || cur > '9')
            {
                showShortMsg("手机号码不正确");
                return false;
            }
        }

        return true;
    }

    /**
     * First replaces m_app.m_curr_user with a new UserInfo, so the phone and password typed here
     * are what the request sends. It then checks the form in a fixed order and stops at the first
     * failure with a toast: a non-empty valid phone, a six-character code equal to m_verify_code,
     * a password of at least six characters that matches its repeat, and the ticked agreement.
     * Only after all of these does postRequest_register run.
     */
    private void Register()
    {
        try
        {
            m_app.m_curr_user = new UserInfo();
            EditText editText =(EditText) findViewById(R.id.editText_register_phoneNum);
            m_app.m_curr_user.m_phoneNum = editText.getText().toString();
            if (m_app.m_curr_user.m_phoneNum.isEmpty())
            {
                showShortMsg("手机号码不能为空");
                return;
            }

            if(!IsMoble(m_app.m_curr_user.m_phoneNum)){
                return;
            }




            m_tmp_phone_number = m_app.m_curr_user.m_phoneNum;

            EditText editText_code =(EditText) findViewById(R.id.editText_register_code);
            String code = editText_code.getText().toString();
            if (code.isEmpty())
            {
                showShortMsg("验证码不能为空");
                return;
            }
            // The length is checked before the comparison, so a short entry is rejected even
            // before any code has been received.
            if (code.length() != 6)
            {
                showShortMsg("验证码错误，请重新输入");
                return;
            }

            // A null stored code relaunches this screen as a new task and clears the back stack,
            // instead of comparing.
            if (m_verify_code == null)
            {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            else if (code.compareTo(m_verify_code)!=0)
            {
                // An empty stored code means no successful code reply has arrived yet, so that
                // mismatch gets a different toast from a plainly wrong code.
                if (m_verify_code.isEmpty())
                {
                    showShortMsg("验证码不能为空，请仔细输入");
                    return;
                }
                else
                {
                    showShortMsg("验证码错误，请仔细输入");
                    return;
                }
            }

            EditText editText_password =(EditText) findViewById(R.id.editText_register_password);
            m_app.m_curr_user.m_password = editText_password.getText().toString();
            if (m_app.m_curr_user.m_password.isEmpty())
            {
                showShortMsg("密码不能为空");
                return;
            }
            if (m_app.m_curr_user.m_password.length()<6)
            {
                showShortMsg("密码长度不能低于6位");
                return;
            }
            EditText editText_password_retry =(EditText) findViewById(R.id.editText_register_password_retry);
            String password_retry = editText_password_retry.getText().toString();
            if (password_retry.isEmpty())
            {
                showShortMsg("密码确认不能为空");
                return;
            }

            if (!m_app.m_curr_user.m_password.equals(password_retry))
            {
                showShortMsg("密码不一致，请仔细检查");
                return;
            }

            if (!m_check_box.isChecked())
            {
                showShortMsg("请阅读用户协议并且勾选确认");
                return;
            }
            postRequest_register();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts phone and password as form fields to the register endpoint without blocking. The
     * reply's JSON code decides the outcome. Code 0 stores token and userId in the current user,
     * saves it and opens MainActivity as a new task that clears the old one. Code 1 shows the
     * account-exists text. Any other value shows the server's message field.
     */
    private void postRequest_register() {
        FormBody body = new FormBody.Builder()
                .add("phone", m_app.m_curr_user.m_phoneNum)
                .add("password", m_app.m_curr_user.m_password)
                .build();
        Request request = new Request.Builder().url(m_server_url + "register").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // message_str is written on the OkHttp thread before the post, and
                // runnableRegisterFailur reads it on the UI thread.
                message_str = "注册失败，请检查网络";
                m_handler.post(runnableRegisterFailur);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as a string. A non-JSON body or a missing field throws
                    // into the catch below, which only logs, so in that case the screen shows no
                    // result.
                    JsonObject result = new Gson().fromJson(response.body().string(), JsonObject.class);
                    int code = result.get("code").getAsInt();
                    if (code == 0) {
                        m_app.m_curr_user.m_token = result.get("token").getAsString();
                        m_app.m_curr_user.m_user_id = result.get("userId").getAsInt();
                        // Saving runs on the callback thread before the navigation is posted, so
                        // the file is written before the switch to MainActivity is queued.
                        SaveToSdCard();
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    } else if (code == 1) {
                        m_handler.post(runnableUserEixst);
                    } else {
                        message_str = result.get("message").getAsString();
                        m_handler.post(runnableRegisterFailur);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows message_str in red; the register callbacks set it just before posting this.
     */
    Runnable runnableRegisterFailur = new Runnable() {
        @Override
        public void run() {
            try{
                TextView textView =(TextView) findViewById(R.id.textview_register_result);
                textView.setTextColor(Color.RED);
                textView.setText(message_str);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Carries the failure text from the network callbacks to runnableRegisterFailur; it is null
     * until the first failure.
     */
    String message_str = null;

    /**
     * Posted for reply code 1; shows the account-exists text in red.
     */
    Runnable runnableUserEixst = new Runnable() {
        @Override
        public void run() {
            try{
                TextView textView =(TextView) findViewById(R.id.textview_register_result);
                textView.setTextColor(Color.RED);
                textView.setText("账号已存在 ");

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the current user's phone to the code endpoint. With m_sen_code_cnt_max at 5, taps one
     * to five send a request and the sixth onward only shows the error. A reply with code 0 stores
     * verifyCode in m_verify_code for Register to compare. Any other code, a parse failure or a
     * network failure posts runnableCodeError.
     */
    private void postRequest_code() {
        if (m_send_code_cnt >= m_sen_code_cnt_max) {
            m_handler.post(runnableCodeError);
            return;
        }
        // The count rises before the request is sent, so failed requests also use up the limit.
        m_send_code_cnt++;

        FormBody body = new FormBody.Builder().add("phone", m_app.m_curr_user.m_phoneNum).build();
        Request request = new Request.Builder().url(m_server_url + "code").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                m_handler.post(runnableCodeError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject result = new Gson().fromJson(response.body().string(), JsonObject.class);
                    if (result.get("code").getAsInt() == 0) {
                        // Written on the OkHttp thread and read later by Register on the UI
                        // thread.
                        m_verify_code = result.get("verifyCode").getAsString();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_handler.post(runnableCodeError);
            }
        });
    }

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The target is the app's internal files directory from getFilesDir. UserInfo.SaveToSdCard
     * does the writing, and this wrapper only logs failures.
     */
    private void SaveToSdCard()
    {
        try{
            String dir = getApplicationContext().getFilesDir().getAbsolutePath();
            m_app.m_curr_user.SaveToSdCard(dir);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each tap replaces the shared current user with a fresh one that holds only the typed phone,
     * which postRequest_code then reads. After that it starts a countdown thread. The countdown is
     * started even when the send limit has been reached, but ThreadLastTime returns at once while
     * an earlier countdown is still running.
     */
    private int CodeButtonInit()
    {
        try {
            m_register_code_button = (Button) findViewById(R.id.button_register_code);
            m_register_code_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        m_app.m_curr_user = new UserInfo();
                        EditText editText = (EditText) findViewById(R.id.editText_register_phoneNum);
                        m_app.m_curr_user.m_phoneNum = editText.getText().toString();

                        if (m_app.m_curr_user.m_phoneNum.isEmpty()) {
                            showShortMsg("请正确填写手机号码");
                            return;
                        }
                        if (!IsMoble(m_app.m_curr_user.m_phoneNum)) {
                            showShortMsg("手机号码不正确");
                            return;
                        }

                        postRequest_code();

                        (new ThreadLastTime()).start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }




    /**
     * Greys the code button when a countdown begins. The button is not disabled, so a tap during
     * the countdown still runs the click handler, while the new thread returns at once.
     */
    Runnable runnableSetCodeButtonGray = new Runnable() {
        @Override
        public void run() {
            try{
                Button getCodeButton = (Button)findViewById(R.id.button_register_code);
                getCodeButton.setBackgroundResource(R.drawable.button_gray);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Restores the send label and green background once the countdown loop ends.
     */
    Runnable runnableSetCodeButtonGreen = new Runnable() {
        @Override
        public void run() {
            try
            {
                Button getCodeButton = (Button)findViewById(R.id.button_register_code);
                getCodeButton.setText("发送验证码");
                getCodeButton.setBackgroundResource(R.drawable.button_green);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Shows the remaining seconds on the button and decrements m_lastTime. This decrement is what
     * ends the loop in ThreadLastTime, so that loop keeps running until these posts have been run.
     */
    Runnable runnableShowCurrentSecond = new Runnable() {
        @Override
        public void run()
        {
            try{
                Button getCodeButton = (Button)findViewById(R.id.button_register_code);
                getCodeButton.setText(m_lastTime + "秒");
                m_lastTime--;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Both fields are shared between ThreadLastTime and the UI-thread Runnables: the flag marks an
     * active countdown, and m_lastTime holds the seconds left, reset to 60 at each start.
     */
    private boolean m_code_start_flag = false;
    private int m_lastTime = 60;

    /**
     * Opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. If a LoginActivity already exists in the
     * task, the activities above it are finished instead of a new one being stacked.
     */
    private int BackButtonInit()
    {
        try {
            m_back_button = (ImageButton)findViewById(R.id.imageButton_register_back);
            m_back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Toasts the log-upload failure text when run on the UI thread.
     */
    Runnable runnableUpload = new Runnable() {
        @Override
        public void run() {

            showShortMsg("上传日志文件失败");

        }
    };

    /**
     * Releases the file held by FileUtils and removes this activity from the shared list, undoing
     * the add in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            FileUtils.releaseFile();
            m_app.m_activity_list.remove(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens AgreementActivity and passes this screen's name as the "src" extra. PrivacyTextInit
     * below does the same for PrivacyActivity.
     */
    private int AgreementTextInit()
    {
        try {
            m_agreement_textview = (TextView)findViewById(R.id.textview_register_agreement1);
            m_agreement_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);

                        intent.putExtra("src", "RegisterActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private int PrivacyTextInit()
    {
        try {
            m_privacy_textview = (TextView)findViewById(R.id.textview_register_privacy);
            m_privacy_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(RegisterActivity.this, PrivacyActivity.class);
                        intent.putExtra("src", "RegisterActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
