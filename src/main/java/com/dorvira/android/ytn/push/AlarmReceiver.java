/*
 * Turns an alarm broadcast into a status-bar notification whose tap opens MainActivity with the
 * link URL the broadcast carried. onReceive reads the mj_link_url and mj_join_str extras and
 * passes them to showNotification. That method sets the ticker text, icon, time and auto-cancel,
 * attaches the launch intent, and on Android O and later rebuilds the notification onto the News
 * channel with the join text as content.
 */
package com.dorvira.android.ytn.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvira.android.ytn.MainActivity;
import com.dorvira.android.ytn.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, R.drawable.jeboalram, intent.getStringExtra("mj_link_url"), intent.getStringExtra("mj_join_str"));
    }

    private void showNotification(Context context, int icon, String link_url, String join_str) {
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification();
        n.tickerText = join_str;
        n.icon = icon;
        n.when = System.currentTimeMillis();
        n.flags |= Notification.FLAG_AUTO_CANCEL; // 터치하면 자동으로 Notification 제거

        Intent launchingIntent = new Intent(context, MainActivity.class);
        launchingIntent.putExtra("launching_mj_link", true);
        launchingIntent.putExtra("mj_link_url", link_url);
        // The current time cast to int gives the PendingIntent a fresh request code for each
        // alarm, so FLAG_UPDATE_CURRENT does not overwrite the link extra held by an earlier
        // alarm's pending tap.
        int requestID = (int) System.currentTimeMillis();
        launchingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent cIntent = PendingIntent.getActivity(context, requestID, launchingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        n.contentIntent = cIntent;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new ChannelManage(context, nm).createNotiChannel(null, "News");
            n = Notification.Builder.recoverBuilder(context, n).setChannelId("News").setContentText(join_str).build();
        }
        // With the fixed id 1234, each new alarm replaces the previous alarm notification instead
        // of adding another.
        nm.notify(1234, n);
    }
}
