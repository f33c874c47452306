/*
 * Shows a page titled from the "title" intent extra with a back button and bottom navigation
 * panels. Back returns to MainActivity through CLEAR_TOP. The listening and personal panels are
 * active only once the shared download-finished flag is set, and each replaces the whole task with
 * a new MainActivity or PersonalActivity. onCreate wires only the back button and these two
 * panels; the url extra is read and stored but not used for display.
 */
package com.seltario.abuding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MallActivity extends AppCompatActivity
{
    /**
     * Filled by the matching Init methods; only m_tingting_layout and m_mine_layout are set from
     * onCreate, so the others stay null.
     */
    public PercentLinearLayout m_dianbo_layout;
    public PercentLinearLayout m_find_layout;
    public PercentLinearLayout m_tingting_layout;
    public PercentLinearLayout m_mall_layout;
    public PercentLinearLayout m_mine_layout;

    /**
     * Read from the "url" and "title" extras; each is null when its extra is missing.
     */
    private String m_url_str = "";
    private String m_title = "";

    private MyApplication m_app;

    private int m_user_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);

        m_app = (MyApplication)getApplication();

        m_url_str = getIntent().getStringExtra("url");
        m_title = getIntent().getStringExtra("title");

        TextView mall_title = (TextView)findViewById(R.id.textview_title_mall);
        // A missing title extra passes null here, which leaves the title empty.
        mall_title.setText(m_title);

        BackButtonInit();
        TingtingLayoutInit();
        PersonalLayoutInit();
    }

    /**
     * With CLEAR_TOP and MainActivity's standard launch mode, any MainActivity lower in the task
     * is finished and recreated, along with everything above it, this page included.
     */
    private int BackButtonInit()
    {
        try
        {
            ImageButton back = (ImageButton)findViewById(R.id.imageButton_mall_back);
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        Intent intent = new Intent(MallActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MallActivity.this.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private int DianboButtonInit()
    {
        try
        {
            m_dianbo_layout = (PercentLinearLayout)findViewById(R.id.layout_mall_dianbo);
            m_dianbo_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private int FindLayoutInit()
    {
        try
        {
            m_find_layout = (PercentLinearLayout)findViewById(R.id.layout_mall_find);
            m_find_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (m_app.m_download_file_finished)
                        {
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Active only once the download has finished; NEW_TASK with CLEAR_TASK discards every activity
     * in the task before the new MainActivity starts.
     */
    private int TingtingLayoutInit()
    {
        try
        {
            m_tingting_layout = (PercentLinearLayout)findViewById(R.id.layout_mall_tingting);
            m_tingting_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (m_app.m_download_file_finished)
                    {
                        try
                        {
                            Intent intent = new Intent(MallActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MallActivity.this.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private int MallLayoutInit()
    {
        try
        {
            m_mall_layout = (PercentLinearLayout)findViewById(R.id.layout_mall_mall);
            m_mall_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same gating and task reset as the listening panel, but it opens PersonalActivity.
     */
    private int PersonalLayoutInit()
    {
        try
        {
            m_mine_layout = (PercentLinearLayout)findViewById(R.id.layout_mall_mine);
            m_mine_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (m_app.m_download_file_finished)
                    {
                        try
                        {
                            Intent intent = new Intent(MallActivity.this, PersonalActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MallActivity.this.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    private void ShowWebPageX5()
    {
    }
}
