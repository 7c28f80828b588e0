/*
 * Tests the live screen LiveYoutube, opened from MainActivity's page with openLive, and what it
 * starts. That covers the page calls setLiveData, setLiveDataETC and liveLogin, the radio player
 * with RadioService, the full-screen LiveFull, and the telephony call listener. open builds the
 * activity and fills the controller, live and page fields that field, awaitTimer and the checks
 * read, so it must come first. Private state of LiveYoutube and VideoView is read by reflection,
 * and NewsServer records each live report as a map of its parameters so that report can wait for
 * the nth one. Settings put into NewsServer before open change what the server answers, such as
 * the report interval.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvira.android.ytn.common.RadioService;
import com.dorvira.android.ytn.view.LiveFull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import standin.NewsServer;

/** Live: openLive, LiveYoutube with its page bridge, radio (RadioService), LiveFull, LiveController. */
public class LiveTest extends AppTest {
    /**
     * Image, radio and stream URLs the tests hand to the screen; RADIO is the link whose loading
     * starts the radio player.
     */
    private static final String IMG = "https://app.broadcaster.example/img/live/tit_ytn.png";
    private static final String RADIO = "https://app.broadcaster.example/fmlive/radio.m3u8";
    private static final String STREAM = "https://app.broadcaster.example/etc/stream.m3u8";

    private ActivityController<LiveYoutube> controller;
    private LiveYoutube live;
    private WebView page;

    private void open(boolean granted) {
        // Granting both phone permissions before the activity starts lets it register its
        // telephony callback; without them it asks for them instead.
        if (granted) {
            shadowOf(YTNApp.instance).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        }
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "openLive", "yt-key");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("yt-key", intent.getStringExtra("YTNYoutubeLive"));
        controller = Robolectric.buildActivity(LiveYoutube.class, intent).setup();
        live = controller.get();
        page = live.findViewById(R.id.youtube_webview);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            // getDeclaredField reads LiveYoutube's own private field by name; a missing or renamed
            // field fails the test with an AssertionError.
            Field f = LiveYoutube.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(live);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Map<String, String> report(int count) {
        // Reports arrive asynchronously, so this waits until NewsServer has recorded at least
        // count of them and returns the one numbered count, counting from 1.
        await(() -> NewsServer.liveReports.size() >= count);
        return NewsServer.liveReports.get(count - 1);
    }

    /** Waits until the answer of the last report has set the timer. */
    private void awaitTimer() {
        await(() -> (Boolean) field("mTimerStart"));
    }

    @Test
    public void opensThePortraitLivePageAndListensForCalls() {
        open(true);
        assertEquals("https://app.broadcaster.example/live_youtube_ci2.php", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertEquals(View.GONE, live.findViewById(R.id.live_area).getVisibility());
        TelephonyManager tel = (TelephonyManager) YTNApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
        // A registered callback shows the screen listens for call state from the start.
        assertNotNull(shadowOf(tel).getLastTelephonyCallback());
        controller.pause().stop().destroy();
        try {
            // The telephony shadow keeps its callbacks in this private list; finding it empty
            // after destroy shows the screen unregistered the callback it added.
            Field registrations = shadowOf(tel).getClass().getDeclaredField("telephonyCallbackRegistrations");
            registrations.setAccessible(true);
            assertTrue(((List<?>) registrations.get(shadowOf(tel))).isEmpty());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void asksForThePhonePermissionsWhenMissing() {
        open(false);
        // Without the phone permissions, the screen is expected to request them with request code
        // 103.
        assertEquals(103, shadowOf(live).getLastRequestedPermission().requestCode);
        controller.pause().stop().destroy();
    }

    @Test
    public void liveDataShowsTheKindAndReportsOnTimer() throws Exception {
        open(true);
        // setLiveData takes stream, image, kind and play type in one string separated by ###; the
        // first report is expected to carry kind ytn24 and PTYPE 1.
        callPage(page, "setLiveData", STREAM + "###" + IMG + "###ytn24###1");
        Map<String, String> first = report(1);
        assertEquals("ytn24", first.get("KIND"));
        assertEquals("1", first.get("PTYPE"));
        awaitTimer();
        // The interval derived from the server's answer is expected to be 3.0, and the served kind
        // image to be 120 pixels wide.
        assertEquals(3.0, (Double) field("timerInterval"), 0);
        await(() -> ((ImageView) live.findViewById(R.id.iv_live_kind)).getDrawable() != null);
        assertEquals(120, ((ImageView) live.findViewById(R.id.iv_live_kind)).getDrawable().getIntrinsicWidth());

        // The timer fires: the report repeats.
        ((TimerTask) field("mTask")).run();
        assertEquals("ytn24", report(2).get("KIND"));

        // Pausing cancels the report timer, so mTimerStart drops back to false.
        live.onPause();
        assertFalse((Boolean) field("mTimerStart"));
    }

    @Test
    public void nonNumericIntervalFallsBackToThreeMinutes() {
        // An interval answer that is not a number must leave timerInterval at 3.0 rather than make
        // the screen fail.
        NewsServer.settings.setProperty("live.interval", "later");
        open(true);
        callPage(page, "setLiveData", STREAM + "###" + IMG + "###ytn###1");
        report(1);
        awaitTimer();
        assertEquals(3.0, (Double) field("timerInterval"), 0);
    }

    @Test
    public void etcStreamPlaysInTheVideoViewAndGoesFullScreen() throws Exception {
        open(true);
        // setLiveDataETC takes stream, image and kind as separate arguments and reports PTYPE 2;
        // the stream plays in the etc_area VideoView.
        callPage(page, "setLiveDataETC", STREAM, IMG, "etc1");
        assertEquals("2", report(1).get("PTYPE"));
        VideoView video = live.findViewById(R.id.etc_area);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_area).getVisibility());
        assertEquals(STREAM, shadowOf(video).getVideoPath());

        // The host's part: the video view anchors its controller and reports the stream prepared.
        MediaController mc = controllerOf(video);
        mc.setAnchorView((View) video.getParent());
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Once the stream is prepared, the loading view is hidden and playback starts.
        assertEquals(View.GONE, live.findViewById(R.id.etc_area_loading).getVisibility());
        assertTrue(video.isPlaying());

        // The resize button on the controller opens LiveFull with the stream under live_url; in
        // LiveFull the same button finishes the full-screen activity.
        mc.findViewById(R.id.top_media_controller_resize).performClick();
        Intent full = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveFull.class.getName(), full.getComponent().getClassName());
        assertEquals(STREAM, full.getStringExtra("live_url"));

        LiveFull fullScreen = Robolectric.buildActivity(LiveFull.class, full).setup().get();
        VideoView fullVideo = fullScreen.findViewById(R.id.full_area);
        assertEquals(STREAM, shadowOf(fullVideo).getVideoPath());
        MediaController fullController = controllerOf(fullVideo);
        fullController.setAnchorView((View) fullVideo.getParent());
        fullController.findViewById(R.id.top_media_controller_resize).performClick();
        assertTrue(fullScreen.isFinishing());
    }

    private static MediaController controllerOf(VideoView video) throws Exception {
        // VideoView keeps its controller in the private mMediaController field, which gives access
        // to the controller's own buttons.
        Field f = VideoView.class.getDeclaredField("mMediaController");
        f.setAccessible(true);
        return (MediaController) f.get(video);
    }

    private MediaPlayer radioPlayer() {
        return field("radioPlayer");
    }

    private void playRadio() {
        // Registering media info for the radio URL lets ShadowMediaPlayer prepare it, with a
        // one-hour duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Loading the radio link through the page's WebViewClient starts the radio; the looper
        // first runs work due within 300 ms and then everything still queued.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, RADIO);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void radioLinkPlaysRadioInTheForegroundUntilACallRings() {
        open(true);
        playRadio();
        assertTrue(radioPlayer().isPlaying());
        assertEquals(View.VISIBLE, live.findViewById(R.id.replace_img).getVisibility());
        assertEquals("rad", report(1).get("KIND"));
        // Playing the radio starts RadioService; building the service with that intent shows it
        // goes to the foreground with the asserted notification text and a small icon.
        Intent service = shadowOf(YTNApp.instance).getNextStartedService();
        assertEquals(RadioService.class.getName(), service.getComponent().getClassName());
        RadioService radio = Robolectric.buildService(RadioService.class, service).create().get();
        Notification foreground = shadowOf(radio).getLastForegroundNotification();
        assertEquals("YTN 라디오 청취중입니다.", foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(foreground.getSmallIcon());
        await(() -> ((ImageView) live.findViewById(R.id.iv_live_kind)).getDrawable() != null);
        awaitTimer();

        TelephonyManager tel = (TelephonyManager) YTNApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call reaches the registered callback, which releases the radio player, leaving
        // the field null, and stops the report timer.
        shadowOf(tel).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertNull(radioPlayer());
        assertFalse((Boolean) field("mTimerStart"));
    }

    @Test
    public void radioIoErrorsRetryFiveTimesThenTheDialogLeaves() {
        // Answers that are not a number do not reset the retry count.
        NewsServer.settings.setProperty("live.interval", "later");
        open(true);
        playRadio();
        // Each IO error raises radioErrCnt by one while the same player stays in place until the
        // looper runs the delayed retry; idling 2000 ms and then 300 ms lets the retry run, with
        // no dialog shown.
        for (int retry = 1; retry <= 5; retry++) {
            MediaPlayer player = radioPlayer();
            shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            assertEquals(retry, (int) (Integer) field("radioErrCnt"));
            // The retry waits on the main looper, not by blocking it.
            assertSame(player, radioPlayer());
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A sixth error after five retries shows the dialog; its positive button opens
        // MainActivity and finishes the live screen.
        shadowOf(radioPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertTrue(live.isFinishing());
    }

    @Test
    public void liveLoginLaysThePageOverAndLeavesOnItsEndLink() {
        open(true);
        callPage(page, "liveLogin", "a=1", "https://app.broadcaster.example/login.php");
        ViewGroup content = live.findViewById(android.R.id.content);
        // liveLogin adds a second child to the content view, an overlay whose third child is the
        // login WebView.
        assertEquals(2, content.getChildCount());
        ViewGroup overlay = (ViewGroup) content.getChildAt(1);
        WebView login = (WebView) overlay.getChildAt(2);
        assertEquals("https://app.broadcaster.example/login.php", shadowOf(login).getLastLoadedUrl());

        // The end link is intercepted, the overlay is removed, and the main page is told to
        // refresh its comment list with updateCommentList('add').
        assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "https://app.broadcaster.example/liveLoginEnd.php"));
        assertEquals(1, content.getChildCount());
        assertEquals("javascript:updateCommentList('add')", shadowOf(page).getLastLoadedUrl());

        callPage(page, "liveLogin", "a=1", "https://app.broadcaster.example/login.php");
        ViewGroup again = (ViewGroup) content.getChildAt(1);
        // In a new overlay, the first child of the third child's first frame is the close control,
        // and clicking it also removes the overlay.
        ViewGroup closeFrame = (ViewGroup) ((ViewGroup) again.getChildAt(2)).getChildAt(0);
        closeFrame.getChildAt(0).performClick();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void cancelAndBackStopAndReturnToMain() {
        open(true);
        playRadio();
        // Cancel releases the radio player, opens MainActivity and finishes the live screen.
        live.findViewById(R.id.cancel_btn).performClick();
        assertNull(radioPlayer());
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertTrue(live.isFinishing());

        // A second open builds a new LiveYoutube and replaces the controller, live and page
        // fields.
        open(true);
        callPage(page, "setLiveDataETC", STREAM, IMG, "etc1");
        // Back while an ETC stream is showing hides the video view and finishes the screen.
        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.etc_area).getVisibility());
        assertTrue(live.isFinishing());
    }
}
