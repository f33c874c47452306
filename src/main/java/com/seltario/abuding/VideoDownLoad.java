/*
 * Fetches missing resource files named in the shared MyApplication file list on a background
 * thread, then starts the update check and recognition in MainActivity. CheckNewVideos finds which
 * listed files are missing: the first list entry lives under the app's tessdata directory and the
 * rest under external storage. DownLoadVideo_single then fetches each missing file from a fixed
 * base address. Progress and completion reach MainActivity's views through Runnables posted to its
 * m_handler, and m_curr_file_name and m_curr_file_index carry the current file from the loop to
 * the download method.
 */
package com.seltario.abuding;

import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VideoDownLoad {

    private static final String TAG = "Debug";
    /**
     * Each read call fills at most 10,240 bytes.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    /**
     * File names are appended directly to this base, so it must keep its trailing slash.
     */
    private String m_video_url_dir = "http://media.example/aubding_card/";

    /**
     * Set in the constructor to the external storage root for most files and the internal files
     * directory for the tessdata file; if that setup throws, both stay empty.
     */
    String m_video_save_dir = "";
    String m_tess_save_dir = "";
    private TextView m_tv = null;
    private MyApplication m_app;
    private MainActivity m_parent = null;
    private ArrayList<String> m_file_to_download = new ArrayList<String>();

    public VideoDownLoad(MyApplication app, MainActivity parent)
    {
        try {
            m_app = app;
            m_parent = parent;

            m_video_save_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            m_tess_save_dir = m_app.getApplicationContext().getFilesDir().getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the background thread and returns at once; results show up only through the posted
     * Runnables.
     */
    public void Excute()
    {
        (new ThreadDownLoadVideo()).start();
    }

    public class ThreadDownLoadVideo extends Thread{

        @Override
        public void run() {

            m_app.m_download_file_finished = false;
            CheckNewVideos();
        }
    }

    private int m_curr_file_index = -1;

    /**
     * The list index decides the folder: index 0 goes to <files>/tessdata, which is created here
     * if absent, and every other index goes to external storage. A file already present at its
     * path is skipped. After all downloads it posts the finished text, runs the update check on
     * this thread and then posts the recognition start.
     */
    private void CheckNewVideos()
    {
        m_app.m_download_file_finished = false;
        m_file_to_download.clear();

        String file_name;
        int file_num = m_app.m_file_list.size();
        for (int i = 0; i < file_num; i++)
        {
            file_name = m_app.m_file_list.get(i);
            String fullFileName = m_video_save_dir + "/" + file_name;
            // the first entry is stored under the app's tessdata directory
            if (i == 0)
            {
                fullFileName = m_tess_save_dir + "/tessdata/" + file_name;

                File file = new File(m_tess_save_dir + "/tessdata/");
                if (!file.exists())
                {
                    file.mkdirs();
                }

            }

            File file = new File(fullFileName);
            if (file.exists())
            {
                //已经下载过了
                continue;
            }
            m_file_to_download.add(file_name);
        }

        for (int k = 0; k < m_file_to_download.size(); k++)
        {
            m_curr_file_name = m_file_to_download.get(k);
            // indexOf returns the first match, so a name listed twice resolves to its first index
            // and therefore to that index's folder.
            m_curr_file_index = m_app.m_file_list.indexOf(m_curr_file_name);
            DownLoadVideo_single();
        }

        m_parent.m_handler.post(runnableShow_allFilesFinished);
        AppUpdateCheck();
        m_parent.m_handler.post(runnableStartRecog);
        return;
    }

    private void showShortMsg(String msg) {
        Toast.makeText(m_parent, msg, Toast.LENGTH_SHORT).show();
    }

    private String m_curr_file_name;

    /**
     * Sets the completion text and immediately replaces it with the welcome text, so only the
     * second one is shown.
     */
    Runnable runnableShow_allFilesFinished = new Runnable() {
        @Override
        public void run() {
            TextView textView =(TextView) m_parent.findViewById(R.id.textview_promote);
            textView.setText("下载完成，开始学习");

            textView.setText("欢迎使用阿卜丁听听");
        }
    };

    Runnable runnableShow_currentFileStart = new Runnable() {
        @Override
        public void run() {
            TextView textView =(TextView) m_parent.findViewById(R.id.textview_promote);
            textView.setText("正在下载文件：");
        }
    };

    /**
     * Written by the download loop on the background thread and read when the posted Runnable
     * runs, so the shown value may already be newer than when it was posted.
     */
    private int m_download_percent = 0;
    Runnable runnableShowDownLoadPercent = new Runnable() {
        @Override
        public void run() {
            try{

                TextView textView =(TextView) m_parent.findViewById(R.id.textview_promote);
                textView.setText("下载资源数据，" + m_download_percent + "%...");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Streams m_curr_file_name from the base address into the folder chosen by m_curr_file_index.
     * An index below 1 means tessdata, which also covers -1 for a name not in the list. The
     * progress notification and text post fire only when the whole-number percent changes, so a
     * large file produces about 100 updates rather than one per read. On any exception, the partly
     * written file is deleted.
     */
    private void DownLoadVideo_single()
    {
        m_parent.m_handler.post(runnableShow_currentFileStart);
        NotificationHelper notificationHelper = new NotificationHelper(m_parent);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File save_file = null;
        try {

            String video_path = m_video_url_dir + m_curr_file_name;

            URL url = new URL(video_path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            long fileLength = conn.getContentLength();
            is = conn.getInputStream();

            String f_path = m_video_save_dir;
            if (m_curr_file_index < 1)
            {
                f_path = m_tess_save_dir + "/tessdata";
            }else{
                f_path = m_video_save_dir;
            }

            save_file = new File(f_path, m_curr_file_name);
            fos = new FileOutputStream(save_file);

            int lastPercent = 0;
            int percent = 0;
            long now = 0;
            byte buf[] = new byte[BUFFER_SIZE];
            do {
                int bufReadSize = is.read(buf);
                if (bufReadSize == -1)
                    break;
                fos.write(buf, 0, bufReadSize);
                now += bufReadSize;
                // Whole percent of bytes received over Content-Length. For a 2,048,000-byte file,
                // the first 10,240-byte read gives 0, and the percent reaches 1 after 20,480
                // bytes.
                percent = (int)(now * 100 / fileLength);

                m_download_percent = percent;

                if (percent != lastPercent)
                {
                    notificationHelper.updateProgress(percent);
                    m_parent.m_handler.post(runnableShowDownLoadPercent);
                }
                lastPercent = percent;
            } while (true);

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would pass for a complete one on the next check.
            if (save_file != null)
                save_file.delete();
        }finally {
            // The stream closes run in finally, so they happen on both the success path and the
            // failure path.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the finished flag again and starts an AutoUpdate bound to MainActivity's prompt text
     * view. It runs on the download thread, and failures are only logged.
     */
    private void AppUpdateCheck()
    {
        try{
            m_app.m_download_file_finished = false;
            TextView textView =(TextView) m_parent.findViewById(R.id.textview_promote);

            AutoUpdate autoUpdate = new AutoUpdate(textView, m_app, m_parent);
            autoUpdate.Excute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted last, after the update check has been started, to begin recognition and picture
     * changes in MainActivity.
     */
    Runnable runnableStartRecog = new Runnable()
    {
        @Override
        public void run() {
            try{
                m_parent.StartRecogAndChangePicture();
            }catch (Exception e){
            e.printStackTrace();
            }
        }
    };
}
