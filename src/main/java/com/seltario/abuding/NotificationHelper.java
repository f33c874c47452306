/*
 * Shows one low-importance notification whose progress bar is redrawn each time updateProgress is
 * called with a new percentage.
 */
package com.seltario.abuding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The download-progress notification, updated in place.
 */
public class NotificationHelper
{
    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 1;

    private Context m_context;
    private NotificationManager m_manager;

    public NotificationHelper(Context context)
    {
        m_context = context;
        m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; there the builder below must name
        // this channel, while earlier versions take none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            m_manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void updateProgress(int percent)
    {
        try
        {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder = new Notification.Builder(m_context, CHANNEL_ID);
            }
            else
            {
                builder = new Notification.Builder(m_context);
            }
            // The bar's maximum is 100, so percent is read as 0 to 100; for example 40 draws the
            // bar two fifths full with the text 40%. setOnlyAlertOnce keeps repeat updates silent.
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("下载资源数据")
                    .setContentText(percent + "%")
                    .setProgress(100, percent, false)
                    .setOnlyAlertOnce(true);
            // The fixed id makes each call replace the previous notification instead of adding
            // another.
            m_manager.notify(NOTIFICATION_ID, builder.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
