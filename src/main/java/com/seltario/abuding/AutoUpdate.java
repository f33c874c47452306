/*
 * Checks a version server and, when it reports a newer build, downloads the APK and launches the
 * system installer. Excute first reads the installed versionCode. It then posts a form with
 * ApiVersion, AppKey, platform, a 20-character vKey and a vCode derived from it, and parses
 * versionCode and apkUrl from the JSON reply. Both HTTP calls use OkHttp's blocking execute, so
 * the calling thread waits. Progress text reaches MainActivity's textview_promote through
 * runnables posted on m_parent.m_handler, and m_download_percent, written by the download loop, is
 * read later by the progress runnable when the handler runs it.
 */
package com.seltario.abuding;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AutoUpdate {
    final OkHttpClient client = new OkHttpClient();
    private int m_apk_version_code = -1;
    private String m_version_name = null;
    /**
     * Stays -1 when the request throws or is not successful, which makes the comparison in
     * GetServerVersion skip the download.
     */
    private int m_server_version_code = -1;
    private String m_apk_url = "";
    private TextView m_tv = null;
    private MyApplication m_app;
    private MainActivity m_parent = null;
    private Gson mGson;

    private static String ApiVersion = "1.0";
    private static String AppKey="YOUR_APP_KEY";
    private static String uPlatform = "10";
    private String m_version_url = "http://media.example/api/version";

    public AutoUpdate(TextView tv, MyApplication app, MainActivity parent) {
        try {
            m_tv = tv;
            m_app = app;
            m_parent = parent;
            mGson = new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the installed version must be read before the server's answer is compared
     * against it.
     */
    public void Excute() {
        try {
            GetCurrApkVersion();
            GetServerVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void GetCurrApkVersion() {
        try {
            PackageInfo packageInfo;

            String packageName = m_app.getPackageName();
            packageInfo = m_app.getPackageManager().getPackageInfo(packageName,0);
            m_apk_version_code = packageInfo.versionCode;
            m_version_name = packageInfo.versionName;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void GetServerVersion() {
        try {
            String vKey = getVKey();
            FormBody body = new FormBody.Builder()
                    .add("ApiVersion", ApiVersion)
                    .add("AppKey", AppKey)
                    .add("uPlatform", uPlatform)
                    .add("vKey", vKey)
                    .add("vCode", getVCode(vKey))
                    .build();
            Request request = new Request.Builder().url(m_version_url).post(body).build();
            // execute() blocks until the reply arrives, so Excute has to run on a worker thread,
            // because Android rejects network calls on the main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body must be a JSON object with an integer versionCode and a string apkUrl.
                // A missing key makes get() return null, so the getter call throws and the
                // defaults remain.
                JsonObject result = mGson.fromJson(response.body().string(), JsonObject.class);
                m_server_version_code = result.get("versionCode").getAsInt();
                m_apk_url = result.get("apkUrl").getAsString();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: installed 5 and server 6 starts the download. A server value of 5, or -1 from a
        // failed check, instead sets the app's m_download_file_finished flag; only this branch
        // sets it in this class.
        if (m_server_version_code > m_apk_version_code) {
            DownLoadApk();
        } else {
            m_app.m_download_file_finished = true;
        }
    }

    private void DownLoadApk() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The start message is posted before the request, so it appears while the connection
            // opens.
            m_parent.m_handler.post(runnableShowUpdateStart);

            Response response = client.newCall(new Request.Builder().url(m_apk_url).build()).execute();
            long fileLength = response.body().contentLength();
            is = response.body().byteStream();

            // The file goes to the root of external storage under a fixed name, so each download
            // overwrites the previous one.
            File file = new File(Environment.getExternalStorageDirectory(), "abuding.apk");
            download_path = file.getAbsolutePath();
            fos = new FileOutputStream(file);

            int lastPercent = 0;
            long now = 0;
            byte buf[] = new byte[BUFFER_SIZE];
            int bufReadSize;
            while ((bufReadSize = is.read(buf)) != -1) {
                fos.write(buf, 0, bufReadSize);
                now += bufReadSize;
                // Percentage of bytes received against Content-Length: with fileLength 204800 and
                // now 51200 this gives 25. A progress message is posted only when the value
                // changes, not once per 10 KB buffer.
                m_download_percent = (int) (now * 100 / fileLength);
                if (m_download_percent != lastPercent) {
                    m_parent.m_handler.post(runnableShowDownLoadPercent);
                }
                lastPercent = m_download_percent;
            }
            // Closed and nulled before installing, so the installer sees a complete file and the
            // finally block does not close it a second time.
            fos.close();
            fos = null;

            m_parent.m_handler.post(runnableShowUpdateFinish);
            installAPk(m_parent, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Intent getApkInStallIntent(Context context, File file)  {
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                Log.v("download path:", download_path);
                Uri contentUri = FileProvider.getUriForFile(context, "com.seltario.abuding.fileProvider", file);
                Log.v("contentUri", contentUri.toString());

                // NEW_TASK is needed when the context passed in is not an activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return install;
    }

    Runnable runnableShowUpdateFinish = new Runnable() {
        @Override
        public void run() {
            try {
                TextView tv = (TextView) m_parent.findViewById(R.id.textview_promote);
                tv.setText("下载完成，开始安装...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Runnable runnableShowUpdateStart = new Runnable() {
        @Override
        public void run() {
            try {
                TextView tv = (TextView) m_parent.findViewById(R.id.textview_promote);
                tv.setText("下载最新版本，请等待...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int m_download_percent = 0;

    Runnable runnableShowDownLoadPercent = new Runnable() {
        @Override
        public void run() {
            try {
                TextView tv = (TextView) m_parent.findViewById(R.id.textview_promote);
                tv.setText("下载最新版本，" + m_download_percent + "%...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by DownLoadApk. Here it is only logged, in getApkInStallIntent.
     */
    String download_path;

    private static final String TAG = "Debug";

    /**
     * A 10 KB read buffer; progress is recalculated after each read.
     */
    private static final int BUFFER_SIZE = 10*1024;

    public void installAPk(Context context, File file) {
        try {
            context.startActivity(getApkInStallIntent(context, file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVKey() {
        String vKey = "";
        try {
            // yyyyMMddHHmmss yields 14 characters and getRandomString(6) adds 6, so vKey is
            // normally exactly 20 long. The substring only changes it if the date string comes
            // back longer.
            String currDate = DateUtils.getCurrentDate("yyyyMMddHHmmss");
            String randomStr = getRandomString(6);
            vKey = currDate + randomStr;
            if(vKey.length()>=20){
                vKey = vKey.substring(0,20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vKey;
    }

    public String getVCode(String vKey) {
        String vCode = "";
        try {
            // vCode is characters 0–9 plus 20–29 of the digest string, 20 in all. A digest shorter
            // than 30 characters makes substring throw, and the method returns "".
            String encVCode = EncryptUtils.sha256(vKey,"SHA-256");
            vCode = encVCode.substring(0,10)+encVCode.substring(20,30);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vCode;
    }

    public String getRandomString(int length) {
        String str = "";
        try {
            String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++)
            {
                // nextInt(62) returns 0–61, matching the 26 lower-case, 26 upper-case and 10 digit
                // characters of base. A length of 0 yields "".
                int number = random.nextInt(62);
                sb.append(base.charAt(number));
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
