/*
 * Holds the state that activities share: the current user read at startup, a list of open
 * activities that can all be finished at once, and a fixed manifest of one traineddata file plus
 * numbered mp3 files. attachBaseContext installs MultiDex first. onCreate then sets up the crash
 * handler, creates the activity list, loads the user and fills the manifest, in that order. Any
 * exception in onCreate is printed and skips the steps after it.
 */
package com.seltario.abuding;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import java.util.ArrayList;

public class MyApplication extends Application {


    public boolean m_download_file_finished = false;

    // 카드정보파일로부터 읽은 현재 사용자정보
    public UserInfo m_curr_user = null;

    // 현재 아이디를 외부에서 결정할수 있도록 처리
    public String m_userInfo_string = "";

    // 엑티비티관리기능
    public ArrayList<Activity> m_activity_list = null;

    public boolean m_remove_flag = true;

    // 이미 로그인하였는가를 검사한다.
    public boolean m_login_flag = false;

    /**
     * Parallel to m_file_sub_cnt_list, so entry k of one describes entry k of the other. After
     * PrepareAudioFileList both hold 487 entries.
     */
    public ArrayList<String> m_file_list = new ArrayList<String>();
    public ArrayList<Integer> m_file_sub_cnt_list = new ArrayList<Integer>();
    /**
     * These match the manifest built below: 1 traineddata file and 95+40+52+41+46+41+48+48+54+19+2
     * = 486 mp3 files.
     */
    public int m_tess_cnt = 1;
    public int m_mp3_cnt = 486;

    private MyApplication m_app;

    // 사용자설정을 한다.
    public void UserSetting()
    {
        try
        {
            // If no user object results, reading m_phoneNum below throws and is caught, leaving
            // m_userInfo_string as it was.
            LoadUserInfo(getApplicationContext().getFilesDir().getAbsolutePath());

            // 항상 폰번호만 저장해준다.
            m_userInfo_string = m_curr_user.m_phoneNum;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //파일로부터 사용자의 아이디를 읽어들인다.
    private void LoadUserInfo(String filePath)
    {
        try
        {
            // A user already held is replaced by a fresh read only when both its phone number and
            // password are non-empty. A user with either field empty is kept.
            if (m_curr_user == null)
            {
                m_curr_user = new UserInfo();
                m_curr_user.LoadUserInfo(filePath);
            }
            else
            {
                if (m_curr_user.m_phoneNum.isEmpty() == false && m_curr_user.m_password.isEmpty() == false)
                {
                    m_curr_user = new UserInfo();
                    m_curr_user.LoadUserInfo(filePath);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void PrepareAudioFileList()
    {
        m_file_list.clear();
        m_file_list.add("eng.traineddata");
        m_file_sub_cnt_list.add(1);

        // Each group emits consecutive names from a base, each with a sub count of 1. Here i=1
        // gives 111101.mp3 and i=95 gives 111195.mp3.
        for (int i=1 ; i<=95 ; i++)
        {
            m_file_list.add((111100+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=40 ; i++)
        {
            m_file_list.add((112100+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=52 ; i++)
        {
            m_file_list.add((112200+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=41 ; i++)
        {
            m_file_list.add((112300+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=46 ; i++)
        {
            m_file_list.add((112400+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=41 ; i++)
        {
            m_file_list.add((112500+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=48 ; i++)
        {
            m_file_list.add((113100+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=48 ; i++)
        {
            m_file_list.add((113200+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        for (int i=1 ; i<=54 ; i++)
        {
            m_file_list.add((113300+i) + ".mp3");
            m_file_sub_cnt_list.add(1);
        }

        // This loop adds only the 19 names 114101 to 114119. Their sub counts are the 19 values
        // that follow, in the same order, so 114101 gets 4 and 114102 gets 6.
        for (int i=1 ; i<=19 ; i++)
            m_file_list.add((114100+i) + ".mp3");
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(6);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(3);
        m_file_sub_cnt_list.add(3);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(5);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(5);
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(5);
        m_file_sub_cnt_list.add(5);
        m_file_sub_cnt_list.add(4);


        // These two names are added outside any loop, each with a sub count of 4, which brings the
        // mp3 total to 486.
        m_file_list.add("116106.mp3");
        m_file_list.add("116107.mp3");
        m_file_sub_cnt_list.add(4);
        m_file_sub_cnt_list.add(4);

    }

    //어플리케식의 중요한 자원들은 old생성시에 만들어야 한다.
    @Override
    public void onCreate(){
        super.onCreate();
        try
        {
            //중요한 자원 초기화
            m_app = this;

            // The crash handler is set up before the steps that can fail, and it is given a
            // reference back to this application.
            mCrashHandler = CrashHandler.getInstance();
            mCrashHandler.init(getApplicationContext() , this.getClass());
            mCrashHandler.m_app = this;

            // KillAppByForce iterates this list, so it relies on onCreate having reached this
            // line.
            m_activity_list = new ArrayList<>();

            //사용자설정을 진행한다.
            UserSetting();

            PrepareAudioFileList();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    private CrashHandler mCrashHandler;

    // 현재 엑티비티모두를 마감하고 프로그람을 종료한다.
    public void KillAppByForce()
    {
        try
        {
            // Walking from the last index down lets remove(i) drop each entry without shifting the
            // entries still to be visited.
            for (int i=m_activity_list.size()-1 ; i>=0 ; i--)
            {
                m_activity_list.get(i).finish();
                m_activity_list.remove(i);

            }
            m_activity_list.clear();

            // Ends the process straight after the finish() requests, so no code after this call
            // runs.
            System.exit(0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // MultiDex를 설치한다.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded on platforms
        // without native multidex.
        MultiDex.install(this);
    }
}
