/*
 * Robolectric tests of push handling. FCM messages are built with RemoteMessage.Builder and passed
 * to a freshly created FCMMessageService, and C2DM intents go straight into
 * C2DMReceiver.onReceive. C2DMDialog runs under an ActivityController, and alarms set by the page
 * are fired through ShadowAlarmManager. Posted notifications are read back from the shadow
 * NotificationManager, and tap recovers the intent behind a notification's content PendingIntent.
 * Registrations reach NewsServer asynchronously, so tests await them; setLocalHour changes the
 * default time zone, and restoreZone puts it back after each test.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorvira.android.ytn.push.C2DMDialog;
import com.dorvira.android.ytn.push.C2DMReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.NewsServer;

/** Push messages: FCMMessageService, C2DMReceiver, C2DMDialog, AlarmReceiver. */
public class PushTest extends AppTest {
    private static final String LINK = "https://app.newsapp.example/news/1";
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock at hour:30 by choosing the time zone. */
    private static void setLocalHour(int hour) {
        // Minutes past midnight UTC, from 0 to 1439.
        long utcMinutes = (System.currentTimeMillis() / 60000) % (24 * 60);
        // The offset that turns this UTC time into hour:30. With UTC 10:00 (600) and hour 3, it is
        // floorMod(210 - 600, 1440) = 1050. Aiming at :30 leaves half an hour before the local
        // hour changes.
        long offset = Math.floorMod(hour * 60 + 30 - utcMinutes, 24 * 60);
        // Folds 0..1439 into -719..720 minutes, keeping the offset within twelve hours: 1050
        // becomes -390, the zone GMT-06:30, so 10:00 UTC reads 03:30 local.
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) YTNApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification receiveFcm(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm");
        for (int i = 0; i < data.length; i += 2) {
            // Data arrives as key, value pairs.
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(FCMMessageService.class).create().get().onMessageReceived(message.build());
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // The newest notification is the last one in the shadow's list.
        return all.get(all.size() - 1);
    }

    /** What a tap on the notification opens. */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void fcmMessageIsPostedOnItsChannelAndOpensTheLink() {
        // noti_channel names the channel: the notification is posted on Flash, and that channel
        // gets created.
        Notification n = receiveFcm("title", "Breaking", "message", "Body text", "link_url", LINK, "noti_channel", "Flash");

        assertEquals("Flash", n.getChannelId());
        assertNotNull(notifications().getNotificationChannel("Flash"));
        assertEquals("Breaking", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // From API 26 the sound is the channel's.
        assertEquals(Uri.parse("android.resource://com.dorvira.android.ytn/raw/noti_sound_for_android"),
                notifications().getNotificationChannel("Flash").getSound());

        Intent open = tap(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, StartTest.loadedUrl(StartTest.startMain(open)));
    }

    @Test
    public void fcmImageAndScreenOffDialog() {
        // With the screen non-interactive, the service also starts C2DMDialog with the message and
        // link; img_url supplies the big picture.
        shadowOf((PowerManager) YTNApp.instance.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Notification n = receiveFcm("title", "T", "message", "M", "link_url", LINK,
                "img_url", "https://app.newsapp.example/img/push.png");

        // With no noti_channel, the notification goes to the News channel.
        assertEquals("News", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent dialog = shadowOf(YTNApp.instance).getNextStartedActivity();
        assertEquals(C2DMDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("M", dialog.getStringExtra("contents"));
        assertEquals(LINK, dialog.getStringExtra("launching_c2dm_link"));
    }

    private static Notification receiveC2dm() {
        c2dm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Hello"));
        NotificationManager nm = notifications();
        // Looked up by the app's tag and the id of the only active notification. cancelAll
        // afterwards keeps index 0 pointing at the next call's notification.
        Notification n = shadowOf(nm).getNotification(YTNApp.YTN_NOTIFICATION_TAG, shadowOf(nm).getActiveNotifications()[0].getId());
        nm.cancelAll();
        return n;
    }

    @Test
    public void soundFollowsSettingAndQuietHours() {
        Uri appSound = Uri.parse("android.resource://com.dorvira.android.ytn/raw/noti_sound_for_android");
        // At noon local time the app sound plays. At 03:30 with night silence on there is no
        // sound, and turning night silence off brings the sound back.
        setLocalHour(12);
        assertEquals(appSound, receiveC2dm().sound);
        setLocalHour(3);
        assertNull(receiveC2dm().sound);
        prefs().setNightNoSndEnable(false);
        assertEquals(appSound, receiveC2dm().sound);

        // Sound setting 1 sets the default-sound flag, and night silence at 03:30 clears it again.
        prefs().setNotiSound(1);
        assertEquals(Notification.DEFAULT_SOUND, receiveC2dm().defaults & Notification.DEFAULT_SOUND);
        prefs().setNightNoSndEnable(true);
        assertEquals(0, receiveC2dm().defaults & Notification.DEFAULT_SOUND);

        // Setting 2 at noon gives neither a sound URI nor the default flag.
        prefs().setNotiSound(2);
        setLocalHour(12);
        Notification silent = receiveC2dm();
        assertNull(silent.sound);
        assertEquals(0, silent.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void newTokenIsStoredAndRegistered() {
        // The token is saved in prefs and sent to the server with POPUPKIND 1000001111.
        Robolectric.buildService(FCMMessageService.class).create().get().onNewToken("fcm-token");
        assertEquals("fcm-token", prefs().getTokenDATA());
        await(() -> NewsServer.registrations.size() == 1);
        assertEquals("fcm-token", NewsServer.registrations.get(0).get("TKDATA"));
        assertEquals("1000001111", NewsServer.registrations.get(0).get("POPUPKIND"));
    }

    private static void c2dm(Intent intent) {
        new C2DMReceiver().onReceive(YTNApp.instance, intent);
    }

    @Test
    public void c2dmRegistrationSendsThePopupKindOfTheAlarmSetting() {
        // All three register: reg-1 with push on, reg-2 with push off, and reg-3 marked
        // unregistered. Only reg-1 has the first popup flag set, and the assertion message is the
        // token.
        c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", YTNApp.instance.gRegistration);
        prefs().setPushEnable(false);
        c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));
        prefs().setPushEnable(true);
        c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-3")
                .putExtra("unregistered", "yes"));
        await(() -> NewsServer.registrations.size() == 3);
        for (Map<String, String> reg : NewsServer.registrations) {
            String expected = reg.get("TKDATA").equals("reg-1") ? "1000000000" : "0000000000";
            assertEquals(reg.get("TKDATA"), expected, reg.get("POPUPKIND"));
        }

        // An error extra makes the receiver broadcast the app's C2DM error action.
        c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-4")
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
        List<Intent> sent = shadowOf(YTNApp.instance).getBroadcastIntents();
        assertEquals("com.dorvira.android.ytn.YTN_ACTION_ERROR_C2DM", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void c2dmMessageNotifiesAndOpensTheDialog() {
        // The pipe in the link extra becomes & in the launch link.
        c2dm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Hello")
                .putExtra("link", "https://app.newsapp.example/a?x=1|y=2"));
        Notification n = shadowOf(notifications()).getNotification(YTNApp.YTN_NOTIFICATION_TAG,
                shadowOf(notifications()).getActiveNotifications()[0].getId());
        assertEquals("News", n.getChannelId());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = tap(n);
        assertTrue(open.getBooleanExtra("launching_c2dm", false));
        assertEquals("https://app.newsapp.example/a?x=1&y=2", open.getStringExtra("launching_c2dm_link"));
        Intent dialog = shadowOf(YTNApp.instance).getNextStartedActivity();
        assertEquals(C2DMDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Hello", dialog.getStringExtra("contents"));
    }

    private static Dialog showC2dmDialog(ActivityController<C2DMDialog> controller) {
        // setup runs create, start and resume; idling then lets the dialog show.
        controller.setup();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** How many times MainActivity's page was asked to load url. */
    private static long loads(MainActivity main, String url) {
        // Counts exact matches only, so the same link with a query string added is not counted.
        return PlayerTest.loaded(main.findViewById(R.id.main_webview)).stream().filter(url::equals).count();
    }

    @Test
    public void c2dmDialogOpensTheLinkInMain() {
        Intent intent = new Intent(YTNApp.instance, C2DMDialog.class)
                .putExtra("title", "YTN").putExtra("contents", "Hello").putExtra("launching_c2dm_link", LINK);
        ActivityController<C2DMDialog> controller = Robolectric.buildActivity(C2DMDialog.class, intent);
        Dialog dialog = showC2dmDialog(controller);
        assertTrue(dialog.isShowing());
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        Button view = dialog.findViewById(R.id.custom_dialog_positive);
        assertEquals("보기", view.getText().toString());
        // The positive button starts MainActivity, stores the link in gEmergencyURL and raises
        // gisLoadedPushReceive. It then finishes the dialog after a delay that fits in 300 ms.
        view.performClick();

        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, YTNApp.instance.gEmergencyURL);
        assertTrue(YTNApp.instance.gisLoadedPushReceive);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(controller.get().isFinishing());

        // MainActivity loads the push link once, when it starts and when it is already open.
        MainActivity main = StartTest.startMain(open);
        assertEquals(1, loads(main, LINK));
        assertFalse(YTNApp.instance.gisLoadedPushReceive);
        // A MainActivity that is already running gets the link through newIntent after another
        // dialog click, and it still loads the link once.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        showC2dmDialog(Robolectric.buildActivity(C2DMDialog.class, intent)).findViewById(R.id.custom_dialog_positive).performClick();
        running.newIntent(open);
        assertEquals(1, loads(running.get(), LINK));
    }

    @Test
    public void c2dmDialogIsToastLikeDuringAnAdAndClosesAfter15s() {
        // While an ad is on air, the dialog shows no positive button and closes itself after 15
        // seconds.
        YTNApp.instance.gADOnAir = true;
        ActivityController<C2DMDialog> controller = Robolectric.buildActivity(C2DMDialog.class,
                new Intent().putExtra("title", "YTN").putExtra("contents", "Hello"));
        Dialog dialog = showC2dmDialog(controller);
        assertFalse(dialog.findViewById(R.id.custom_dialog_positive).isShown());
        assertFalse(controller.get().isFinishing());
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pageAlarmNotificationOpensTheAlarmLink() {
        WebView page = StartTest.startMain(new Intent()).findViewById(R.id.main_webview);
        // Time strings read as year, month, day, hour, minute in local time. The later alarm is
        // set first, showing that the next scheduled alarm is the earliest one, 12:30.
        callPage(page, "setAlarm", "203001011300", LINK + "?later", "Later");
        callPage(page, "setAlarm", "203001011230", LINK, "Reminder");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) YTNApp.instance.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals(new GregorianCalendar(2030, 0, 1, 12, 30).getTimeInMillis(), first.getTriggerAtMs());
        // Firing the alarm posts notification 1234 on the News channel, with the alarm's text as
        // its ticker.
        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(notifications()).getNotification(1234);
        assertEquals("Reminder", n.tickerText);
        assertEquals("News", n.getChannelId());
        assertNotNull(notifications().getNotificationChannel("News"));
        Intent open = tap(n);
        assertEquals(LINK, StartTest.loadedUrl(StartTest.startMain(open)));
    }
}
