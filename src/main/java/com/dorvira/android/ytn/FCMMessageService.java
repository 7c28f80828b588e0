/*
 * Turns each incoming Firebase data message into a system notification and, when the device is not
 * interactive, also opens a dialog activity. onMessageReceived reads title, message, link_url,
 * img_url and noti_channel from the data map. It picks sound and vibration from the stored
 * preference, with PushAlarmON muting sound between midnight and six. On API 26 and up it makes
 * sure the channel exists, then builds either a big-picture or a big-text notification whose tap
 * opens MainActivity with the link. A new registration token is saved to RPreferences and reported
 * to the server along with the popup kind.
 */
package com.dorvira.android.ytn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.net.HttpSimpleRequest;
import com.dorvira.android.ytn.push.C2DMDialog;
import com.dorvira.android.ytn.push.ChannelManage;
import com.dorvira.android.ytn.xmlParser.HP_Func;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

public class FCMMessageService extends FirebaseMessagingService {

    private Context context = this;
    private int aNotifiId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        int type = remoteMessage.getData().size();
        RemoteMessage.Notification noti = remoteMessage.getNotification();
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String link_url = remoteMessage.getData().get("link_url");

        // Empty when absent, so the length test below sends such messages to the text style
        // without trying a download.
        String img_url = "";
        if (remoteMessage.getData().get("img_url") != null) {
            img_url = remoteMessage.getData().get("img_url");
        }

        // Messages without noti_channel go to the News channel; the same id is used for the
        // channel lookup and for the builder.
        String noti_channel_id = "News";
        if (remoteMessage.getData().get("noti_channel") != null) {
            noti_channel_id = remoteMessage.getData().get("noti_channel");
        }

        long unixTime = System.currentTimeMillis();

        Uri soundUri = null;
        // The vibration pattern is a delay followed by an on-time, in milliseconds: no delay, then
        // one second of vibration.
        long[] vibrate = {0, 1000};

        // YTN_SOUND and DEFAULT_SOUND give a sound only when PushAlarmON allows it, otherwise
        // soundUri stays null. NO_SOUND keeps the sound null and zeroes the vibration. Night
        // muting never changes vibration, and any other preference value keeps a null sound with
        // the one-second vibration.
        switch (new RPreferences(context).getNotiSound()) {

            case RPreferences.YTN_SOUND:
                // Points at the packaged raw resource noti_sound_for_android through an
                // android.resource URI built from this app's package name.
                soundUri = (PushAlarmON())? Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "noti_sound_for_android"): null;
                break;

            case RPreferences.DEFAULT_SOUND:
                if (PushAlarmON())
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;

            case RPreferences.NO_SOUND:
                vibrate = new long[]{0, 0};
                break;

        }

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(noti_channel_id);

            // Only a missing channel is handed to ChannelManage; an existing channel keeps
            // whatever settings it already has.
            if (mChannel == null) {
                ChannelManage cManage = new ChannelManage(context, mNotificationManager);
                cManage.createNotiChannel(mChannel, noti_channel_id);
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Read before posting the notification; false means the screen is off, which triggers the
        // dialog launch at the end.
        boolean haveScreen = pm.isInteractive();

        // Truncating the millisecond clock to int gives a fresh value per message. It serves as
        // both the notification id and the PendingIntent request code, so with FLAG_UPDATE_CURRENT
        // each notification keeps its own link extras. Two messages in the same millisecond would
        // share an id, and the later notify would replace the earlier notification.
        aNotifiId = (int)System.currentTimeMillis();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("link_url", link_url);
        notificationIntent.putExtra("launching_c2dm", true);
        notificationIntent.putExtra("launching_c2dm_link", link_url);

        PendingIntent contentIntent = PendingIntent.getActivity(this, aNotifiId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), noti_channel_id);
        builder.setContentTitle(title);
        builder.setContentText(message);

        if (img_url.length() > 10) { // 이미지 링크가 URL 형태로 들어왔는지 길이로 체크하는 조건
            Bitmap bitmap = null;
            // Any failure while opening, reading or decoding is swallowed and leaves bitmap null;
            // the picture style is then still applied with that null bitmap.
            try {
                // Download Image from URL
                URL aURL = new URL(img_url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                // Decode Bitmap
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();

            } catch (Exception e) {
            }

            builder.setLargeIcon(bitmap); // 여기에 자동으로 큰 아이콘 이미지를 보여주도록 함.
            builder.setSmallIcon(R.drawable.icon_noti);
            NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle();
            bpStyle.setBigContentTitle(title);
            bpStyle.setSummaryText(message);
            bpStyle.bigPicture(bitmap);
            builder.setStyle(bpStyle);

        } else { // 이미지링크의 값이 없다면 텍스트로 노출하도록 함.
            NotificationCompat.BigTextStyle bbStyle = new NotificationCompat.BigTextStyle();
            bbStyle.bigText(message);
            builder.setStyle(bbStyle);
            builder.setColorized(true);
            // Opaque ARGB colour (alpha FF) used to tint the text-style notification.
            builder.setColor(0xFF00AEEF);
            builder.setSmallIcon(R.drawable.icon_noti);
        }

        builder.setTicker("YTN");
        // On API 26 and up the channel's own sound and vibration settings take effect instead of
        // these builder values.
        builder.setVibrate(vibrate);
        builder.setSound(soundUri);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        mNotificationManager.notify(aNotifiId, builder.build());

        // When the screen was off, the message is also shown in C2DMDialog, started right away by
        // sending the PendingIntent. It reuses aNotifiId as request code, but the different target
        // activity keeps it apart from the notification's intent.
        if (!haveScreen) {
            Intent intent = new Intent(context, C2DMDialog.class);

            intent.putExtra("title", "YTN");
            intent.putExtra("contents", message);
            intent.putExtra("launching_c2dm_link", link_url);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, aNotifiId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * 야간 푸시 알림 여부
     */
    private boolean PushAlarmON(){
        boolean result = true;

        // The clock matters only when the night no-sound preference is on. The zero-padded HH:mm
        // strings compare in time order: 03:15 falls inside and gives false, while exactly 00:00,
        // and 06:00 or later, give true.
        if(new RPreferences(context).getNightNoSndEnable()) {
            HP_Func hp = new HP_Func();
            String currentTime = hp.DateTime("HH:mm");

            if(currentTime.compareTo("00:00") > 0 && currentTime.compareTo("06:00") < 0) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Assigned in sendRegistrationToServer, not when the service is constructed.
     */
    RPreferences preferences;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    public void sendRegistrationToServer(String token) {
        preferences = new RPreferences(this);
        preferences.setTokenDATA(token);
        String url = YTNApp.instance.getInfoURL(1004);
        // setPopupKind must run before popupKind is read on the next line, which puts the value
        // into the query.
        preferences.setPopupKind();
        // The format begins with an ampersand, so the base URL is expected to carry a query string
        // already; for a base ending in ?a=1 the result ends ?a=1&TKDATA=token&POPUPKIND=kind.
        String msgUrl = String.format("%s&TKDATA=%s&POPUPKIND=%s", url, token, preferences.popupKind);
        // The server's response is ignored.
        new HttpSimpleRequest(this, new HttpSimpleRequest.OnConnectionListener() {
            @Override
            public void onResponse(String result) {}
        }).request(msgUrl);
    }


}
