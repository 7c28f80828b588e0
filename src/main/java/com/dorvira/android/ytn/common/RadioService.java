/*
 * Keeps the app in the foreground while radio listening runs, by posting a persistent notification
 * as soon as the service is created. On Android O and later it first creates the "YTN RADIO"
 * channel if it does not exist, because the notification is built for that channel id. Returning
 * null from onBind means the service can only be started, not bound.
 */
package com.dorvira.android.ytn.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvira.android.ytn.R;

public class RadioService extends Service {
    public Context mContext;
    ActivityManager mActivityManager = null;
    private NotificationManager mNotificationManager;
    Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. The channel is created once with minimum importance, no
        // vibration and no badge, and an existing channel keeps the settings it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel("YTN RADIO");
            if (mChannel == null) {
                mChannel = new NotificationChannel("YTN RADIO", "YTN RADIO", NotificationManager.IMPORTANCE_MIN);
                mChannel.enableVibration(false);
                AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "YTN RADIO");
        builder.setContentTitle("YTN");
        builder.setContentText("YTN 라디오 청취중입니다.");
        //Ticker 지정
        builder.setTicker("YTN");
        builder.setSmallIcon(R.drawable.icon_noti);
        // Promotes the service to the foreground with notification id 1234. A service launched
        // with startForegroundService must make this call promptly or the system stops it.
        this.startForeground(1234, builder.build());
    }
}
