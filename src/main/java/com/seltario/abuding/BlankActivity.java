/*
 * Decides at launch whether to show the terms-and-privacy dialog or go straight to MainActivity,
 * using the boolean isFirstRun in the "share" preferences. A true value means the dialog has been
 * passed. The flag is set true and committed before the dialog appears, and the agreement, privacy
 * and decline buttons set it back to false so the dialog returns on the next start. Only "同意"
 * leaves it true.
 */
package com.seltario.abuding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BlankActivity extends AppCompatActivity {
    private PolicyAdapter.Builder builder;
    /**
     * Kept as a field so the dialog's listeners can still write the flag after ShowPrivacy has
     * returned.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        ShowPrivacy();
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    private int ShowPrivacy() {
        // 获取SharedPreferences对象,用来启动时判断是不是第一次启动
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        // A fresh install has no such key, so the false default leads to the dialog.
        boolean isFirstRun = sp.getBoolean("isFirstRun", false);
        editor = sp.edit();
        if (isFirstRun)
        {
            Intent intent = new Intent(BlankActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            editor.putBoolean("isFirstRun", true);
            // Committed before the dialog is shown, so killing the app while the dialog is open
            // skips the dialog on the next launch.
            editor.commit();

            builder = new PolicyAdapter.Builder(this);
            builder.setTitle("用户协议和隐私政策");
            builder.setPrivacy("2.隐私政策", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reset to false so the dialog shows again on the next launch, unless "同意" is
                    // pressed afterwards.
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                    Intent intent = new Intent(BlankActivity.this, PrivacyActivity.class);
                    intent.putExtra("src", "BlankActivity");
                    startActivity(intent);
                }
            });
            builder.setServer("1.用户协议", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                    Intent intent = new Intent(BlankActivity.this, AgreementActivity.class);
                    intent.putExtra("src", "BlankActivity");
                    startActivity(intent);
                }
            });

            builder.setRight("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish() removes this screen, so pressing Back from MainActivity does not
                    // return here.
                    Intent intent = new Intent(BlankActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            builder.setLeft("暂不使用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit() writes synchronously, so the reset is stored before System.exit
                    // ends the process.
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                    System.exit(0);
                }
            });
            builder.create().show();
        }
        return 0;

    }
}
