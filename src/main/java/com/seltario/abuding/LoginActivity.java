/*
 * Signs a user in over HTTP. A tap on the login button checks that both fields are filled, posts
 * them as a form, and parses the JSON reply on OkHttp's background thread. That thread must not
 * touch views, so every outcome goes back to the main thread through m_handler as one of two
 * runnables. A reply with code 0 builds, saves and installs a UserInfo before the main screen
 * opens; any other outcome shows one error toast.
 */
package com.seltario.abuding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Phone and password sign-in; a signed-in user is saved to user.txt and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    private MyApplication m_app = null;
    /**
     * Created in onCreate on the main thread, so it posts to the main looper; the network
     * callbacks rely on it to reach the UI.
     */
    private Handler m_handler = null;
    final OkHttpClient client = new OkHttpClient();
    private String m_login_url = "http://media.example/api/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // An exception in any step is printed and skips the steps after it, leaving later views
        // without listeners.
        try {
            m_app = (MyApplication) getApplication();
            m_handler = new Handler();
            m_app.m_activity_list.add(this);

            LoginButtonInit();
            RegisterTextInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns 0; onCreate ignores the result.
     */
    private int LoginButtonInit() {
        try {
            Button button = (Button) findViewById(R.id.button_login_login);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Login();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int RegisterTextInit() {
        try {
            TextView textView = (TextView) findViewById(R.id.textview_login_register);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void Login() {
        try {
            final String phone = ((EditText) findViewById(R.id.editText_login_phoneNum)).getText().toString();
            final String password = ((EditText) findViewById(R.id.editText_login_password)).getText().toString();
            // Empty input never reaches the server: an empty password, for example, shows the
            // toast and returns before any request is built.
            if (phone.isEmpty() || password.isEmpty()) {
                showShortMsg("手机号码和密码不能为空");
                return;
            }
            postRequest_login(phone, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postRequest_login(final String phone, final String password) {
        FormBody body = new FormBody.Builder().add("phone", phone).add("password", password).build();
        Request request = new Request.Builder().url(m_login_url).post(body).build();
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                m_handler.post(runnableLoginFailure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject result = new Gson().fromJson(response.body().string(), JsonObject.class);
                    // Only a code of 0 counts as success; a missing field, a non-JSON body or any
                    // other code throws or falls through to the failure post below.
                    if (result.get("code").getAsInt() == 0) {
                        UserInfo user = new UserInfo(phone, password, m_app);
                        user.m_token = result.get("token").getAsString();
                        user.m_user_id = result.get("userId").getAsInt();
                        // The user is saved and set as current before the success runnable is
                        // posted, so the main screen it opens already sees that user.
                        user.SaveToSdCard(getApplicationContext().getFilesDir().getAbsolutePath());
                        m_app.m_curr_user = user;
                        m_handler.post(runnableLoginSuccess);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached by every path that did not return above, so each response posts exactly
                // one of the two runnables.
                m_handler.post(runnableLoginFailure);
            }
        });
    }

    Runnable runnableLoginSuccess = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every activity already in the task, so Back from
            // the main screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };

    Runnable runnableLoginFailure = new Runnable() {
        @Override
        public void run() {
            showShortMsg("账号或密码错误");
        }
    };

    private void showShortMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Matches the add made in onCreate.
            m_app.m_activity_list.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
