/*
 * Creates a notification channel on Android O and later, using channelId as both its id and its
 * visible name; on older versions it does nothing. The channel has high importance, vibration on
 * and no badge, and it plays the app's raw noti_sound_for_android resource as notification audio.
 */
package com.dorvira.android.ytn.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class ChannelManage {
    Context context;
    NotificationManager notificationManager;

    public ChannelManage(Context _context, NotificationManager _notificationManager) {
        context = _context;
        notificationManager = _notificationManager;
    }

    public void createNotiChannel(NotificationChannel _notificationChannel, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android OS O 버전 이상
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/noti_sound_for_android");

            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(new long[]{1000});
            channel.enableVibration(true);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            channel.setShowBadge(false);
            channel.setSound(soundUri, audioAttributes);

            // When a channel with this id already exists, the system keeps its existing sound,
            // vibration and importance, so changing those settings here affects only channels not
            // yet created.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
