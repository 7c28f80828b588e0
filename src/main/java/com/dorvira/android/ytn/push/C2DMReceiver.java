/*
 * Handles C2DM broadcasts: a registration result is reported to the server, and a received message
 * becomes both a notification and the C2DMDialog popup. onReceive stores the context in a field,
 * which PushAlarmON reads later, and routes the intent by its action. handleMessage builds the
 * notification and chooses its sound from the saved preference and the night-quiet check. It then
 * posts the notification under the YTN tag and fires a PendingIntent that opens C2DMDialog with
 * the same link, send time and idx extras.
 */
package com.dorvira.android.ytn.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorvira.android.ytn.MainActivity;
import com.dorvira.android.ytn.R;
import com.dorvira.android.ytn.YTNApp;
import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.net.HttpSimpleRequest;
import com.dorvira.android.ytn.xmlParser.HP_Func;

public class C2DMReceiver extends BroadcastReceiver {
    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }

    /**
     * Saves 1 through setBadge, then broadcasts whatever getBadge returns, with this package name
     * and IntroActivity as the badge target.
     */
    private void BadgeCounterFunc( Context context) {
        RPreferences prefs = new RPreferences(context);

        prefs.setBadge(1);
        int badgeCount = prefs.getBadge();

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.dorvira.android.ytn.IntroActivity");
        intent.putExtra("badge_count", badgeCount);
        context.sendBroadcast(intent);
    }

    private void handleRegistration(final Context context, Intent intent) {
        try {
            String registration = intent.getStringExtra("registration_id");
            Log.d("c2dm", "registration : " + registration);
            // The id is stored on YTNApp even when the intent carries an error, in which case it
            // is whatever registration_id held, possibly null.
            YTNApp.instance.gRegistration = registration;

            if (intent.getStringExtra("error") != null) {
                context.sendBroadcast(new Intent("com.dorvira.android.ytn.YTN_ACTION_ERROR_C2DM"));
            } else {
                String info_url = null;

                // POPUPKIND is 0000000000 for an unregistered result or when the info URL already
                // contains ALARM=0, and 1000000000 otherwise; for example, a URL containing
                // ALARM=0 with id X gets &TKDATA=X&POPUPKIND=0000000000 appended.
                if (intent.getStringExtra("unregistered") != null) {
                    info_url = String.format("%s&TKDATA=%s&POPUPKIND=%s", YTNApp.instance.getInfoURL(1004), registration, "0000000000");
                } else if (registration != null) {
                    String gReg = YTNApp.instance.getInfoURL(1004);
                    if (gReg.indexOf("ALARM=0") > -1) {
                        //OFF
                        info_url = String.format("%s&TKDATA=%s&POPUPKIND=%s", gReg, registration, "0000000000");
                    } else {
                        //ON
                        info_url = String.format("%s&TKDATA=%s&POPUPKIND=%s", gReg, registration, "1000000000");
                    }
                }

                Log.e("push_reg", "c2dm url : " + info_url);

                // The server's reply is ignored, and the empty listener runs on the request's
                // worker thread.
                HttpSimpleRequest request = new HttpSimpleRequest(context, new HttpSimpleRequest.OnConnectionListener() {
                    @Override
                    public void onResponse(String result) {
                    }
                });
                request.request(info_url);

                Log.d("ytn_c2dm", "registration : " + registration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ellipsizeString(String text) {
        return text;
    }

    /**
     * Returns false only when night mode is enabled and the time, compared as HH:mm text, lies
     * strictly between 00:00 and 06:00. For example, 03:15 gives false, while 00:00 and 06:00
     * themselves give true. It reads the context field, so onReceive must have set it first.
     */
    private boolean PushAlarmON() {
        RPreferences prefs = new RPreferences(context);

        if (prefs.getNightNoSndEnable() == false) {
            return true;
        }

        String strTime = new HP_Func().DateTime("HH:mm");

        if (strTime.compareTo("00:00") > 0 && strTime.compareTo("06:00") < 0) {
            return false;
        }

        return true;
    }

    private void handleMessage(Context context, Intent intent) {
        try {
            if (intent.hasExtra("msg")) {
                String msg = intent.getExtras().getString("msg");
                String link_url = null;
                if (intent.hasExtra("link"))
                    link_url = intent.getExtras().getString("link").replace("|", "&");

                String collapse_key = null;
                if (intent.hasExtra("collapse_key"))
                    collapse_key = intent.getExtras().getString("collapse_key");

                String sendTime = null;
                if (intent.hasExtra("send_time"))
                    sendTime = intent.getExtras().getString("send_time");

                String idx = null;
                if (intent.hasExtra("idx"))
                    idx = intent.getExtras().getString("idx");

                Notification n = new Notification();
                n.tickerText = context.getResources().getString(R.string.c2dm_message_statusbar);
                n.icon = R.drawable.ic_launcher;
                n.when = System.currentTimeMillis();
                n.flags |= Notification.FLAG_AUTO_CANCEL; // 터치하면 자동으로 Notification 제거

                RPreferences prefs = new RPreferences(context);
                int iMode = prefs.getNotiSound();

                // Sound is added only for the YTN and default modes and only when PushAlarmON
                // allows it, so any other mode leaves the notification silent. On Android O and
                // later, the News channel's own sound applies instead.
                if (iMode == RPreferences.YTN_SOUND) {
                    // app sound
                    if (PushAlarmON() == true) {
                        n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/noti_sound_for_android");
                    }
                } else if (iMode == RPreferences.DEFAULT_SOUND) {
                    //noise
                    if (PushAlarmON() == true) {
                        n.defaults |= Notification.DEFAULT_SOUND;
                    }
                }

                Intent launchingIntent = new Intent(context, MainActivity.class);
                launchingIntent.putExtra("launching_c2dm", true);
                launchingIntent.putExtra("launching_c2dm_link", link_url);
                launchingIntent.putExtra("send_time", sendTime);
                launchingIntent.putExtra("idx", idx);

                Log.i("push_dlg", "launchingIntent link_url => " + link_url);

                // The current time cast to int serves as the notification id and as the request
                // code of both PendingIntents, which keeps each message's notification and extras
                // separate from earlier ones.
                int requestID = (int) System.currentTimeMillis();

                launchingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, launchingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                n.contentIntent = contentIntent;
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new ChannelManage(context, nm).createNotiChannel(null, "News");
                    n = Notification.Builder.recoverBuilder(context, n).setChannelId("News")
                            .setContentTitle(n.tickerText).setContentText(msg).build();
                }

                // Any notification with the same tag and id is removed before this one is posted.
                nm.cancel(YTNApp.YTN_NOTIFICATION_TAG, requestID);
                nm.notify(YTNApp.YTN_NOTIFICATION_TAG, requestID, n);

                Intent dialogToast = new Intent(context, C2DMDialog.class);
                dialogToast.putExtra("title", "YTN");
                dialogToast.putExtra("contents", msg);
                dialogToast.putExtra("launching_c2dm_link", link_url);
                dialogToast.putExtra("send_time", sendTime);
                dialogToast.putExtra("idx", idx);
                PendingIntent btIntent = PendingIntent.getActivity(context, requestID, dialogToast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Sending the PendingIntent at once opens C2DMDialog with the message as contents
                // and YTN as title, alongside the notification.
                btIntent.send();
            }
        } catch (Exception e) {
        }
    }
}
