/*
 * Shows the about screen. onCreate reads the installed package's version name, writes it into the
 * version label, and wires three tap targets that open PersonalActivity, AgreementActivity and
 * PrivacyActivity. The activity adds itself to the application's shared m_activity_list when
 * created and removes itself in onDestroy, so the list holds it only while it is alive. Logout
 * builds a confirmation dialog whose positive button deletes user.txt from internal storage and
 * restarts at LoginActivity in a fresh task.
 */
package com.seltario.abuding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class AboutUs extends AppCompatActivity {
    /**
     * Set in onCreate by casting the application context, which assumes the app's application
     * class is MyApplication. If the cast fails the field stays null, and the list removal in
     * onDestroy throws and is caught.
     */
    private MyApplication m_app;
    /**
     * GetCurrApkVersion fills this and m_version_name. They keep -1 and null if the package lookup
     * throws.
     */
    private int m_apk_version_code = -1;
    private String m_version_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_about_us);
        try {
            m_app = (MyApplication) getApplicationContext();
            m_app.m_activity_list.add(this);

            // Must run before the label text is built, because the label reads m_version_name.
            GetCurrApkVersion();

            {
                TextView textview = (TextView) findViewById(R.id.textview_about_us_version);
                // If the lookup failed, string concatenation turns the null name into the literal
                // text "null" instead of throwing.
                String strVersion = "阿卜丁听听Android版" + m_version_name;
                textview.setText(strVersion);
            }
            // Each init method catches its own exceptions, so a failure in one, such as a missing
            // view id, does not stop the ones after it.
            BackButtonInit();
            AgreementTextInit();
            PrivacyTextInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private int BackButtonInit() {
        try {
            ImageButton imageButton = findViewById(R.id.imageButton_about_us_back);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AboutUs.this, PersonalActivity.class);
                        intent.putExtra("dst", "PersonalFragment");
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // PersonalActivity in the task. Going back therefore returns to that
                        // instance instead of stacking a new copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both calls share one try, so if releaseFile throws, this activity is not removed
            // from m_activity_list.
            FileUtils.releaseFile();
            m_app.m_activity_list.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int AgreementTextInit() {
        try {
            TextView textview = (TextView) findViewById(R.id.textview_about_us_agreenment);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AboutUs.this, AgreementActivity.class);
                        // The "src" extra names this screen as the caller. BlankActivity sets the
                        // same key with its own name.
                        intent.putExtra("src","AboutUs");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int PrivacyTextInit() {
        try {
            TextView textview = (TextView) findViewById(R.id.textview_about_us_privacy);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(AboutUs.this, PrivacyActivity.class);
                        intent.putExtra("src","AboutUs");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void Logout() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path is built from getFilesDir(), and the file is deleted only when it
                // exists, so a missing file is not an error.
                String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/user.txt";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                Intent intent = new Intent(AboutUs.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setTitle("真的要退出当前账户？");
        dlg.show();
    }
}
