/*
 * Builds the personal screen once in onCreate: the phone label reflects whoever is the
 * application's current user at that moment, and the two bottom-bar tabs lead to the main screen
 * or the mall. Each init method finds its view and attaches a click listener; all return 0, which
 * onCreate ignores. The activity joins the application's activity list on create and leaves it on
 * destroy.
 */
package com.seltario.abuding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The "mine" screen: the signed-in phone number, or a way to sign in, and About Us.
 */
public class PersonalActivity extends AppCompatActivity
{
    public PercentLinearLayout m_tingting_layout;
    public PercentLinearLayout m_mall_layout;

    private MyApplication m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // A failing init is printed and skips the ones after it.
        try
        {
            m_app = (MyApplication)getApplication();
            m_app.m_activity_list.add(this);

            PhoneTextInit();
            AboutUsTextInit();
            TingtingLayoutInit();
            MallLayoutInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private int PhoneTextInit()
    {
        TextView textView = (TextView)findViewById(R.id.textview_personal_phone);
        // A signed-in user with a non-empty phone shows the number and gets no click listener, so
        // the label opens the login screen only when nobody is signed in.
        if (m_app.m_curr_user != null && !m_app.m_curr_user.m_phoneNum.isEmpty())
        {
            textView.setText(m_app.m_curr_user.m_phoneNum);
            return 0;
        }
        // The label is set only here in onCreate, so signing in from the opened login screen does
        // not change this instance; a newly created personal screen shows the phone.
        textView.setText("登录 / 注册");
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
                PersonalActivity.this.startActivity(intent);
            }
        });
        return 0;
    }

    private int AboutUsTextInit()
    {
        TextView textView = (TextView)findViewById(R.id.textview_personal_aboutus);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PersonalActivity.this, AboutUs.class);
                PersonalActivity.this.startActivity(intent);
            }
        });
        return 0;
    }

    private int TingtingLayoutInit()
    {
        m_tingting_layout = (PercentLinearLayout)findViewById(R.id.layout_personal_tingting);
        m_tingting_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PersonalActivity.this, MainActivity.class);
                // Clearing the task finishes this and every other screen in it, so the main screen
                // starts as the only one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PersonalActivity.this.startActivity(intent);
            }
        });
        return 0;
    }

    private int MallLayoutInit()
    {
        m_mall_layout = (PercentLinearLayout)findViewById(R.id.layout_personal_mall);
        m_mall_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PersonalActivity.this, MallActivity.class);
                intent.putExtra("title", "商城");
                PersonalActivity.this.startActivity(intent);
            }
        });
        return 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Matches the add made in onCreate.
            m_app.m_activity_list.remove(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
