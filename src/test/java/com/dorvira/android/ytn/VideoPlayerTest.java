/*
 * Tests the full-screen video player under Robolectric, going either through the main page's
 * playMovie call or by building MediaPlayerActivity straight from an intent. Every source must be
 * registered with ShadowMediaPlayer before the screen starts, and every build or recreate must be
 * followed by giveSurface, because the player waits for the video view's surface and because the
 * activity field that videoView and mediaPlayer read is set there. The player's state is read
 * through reflection on YTNVideoView's private fields. Delayed steps run by idling the main
 * looper, usually idle(200) to reach a delayed task and then idle(0) for what it posts.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dorvira.android.ytn.videoplayer.YTNVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Video player: playMovie, MediaPlayerActivity, YTNMediaPlayer, YTNVideoView, YTNMediaController, NetworkStatusHandler. */
public class VideoPlayerTest extends AppTest {
    /**
     * A plain file address; RTSP is used to check the rtsp path, where completion replays instead
     * of ending.
     */
    private static final String URL = "https://app.newsapp.example/vod/news.mp4";
    private static final String RTSP = "rtsp://app.newsapp.example/live/news.sdp";

    /**
     * controller is set by start, and activity by giveSurface, so after recreate activity points
     * at the new instance only once giveSurface has run.
     */
    private ActivityController<MediaPlayerActivity> controller;
    private MediaPlayerActivity activity;

    /**
     * Gives the source a 60000 ms duration and no preparation delay, so the shadow player knows it
     * when the screen sets it as its data source.
     */
    private static void register(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(YTNApp.instance, Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Runs the main looper's tasks that fall due within ms, advancing the looper's clock.
     */
    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the player screen and gives it its surface, as the device's display does. */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        giveSurface();
    }

    /**
     * The fake surface holder does not create a surface by itself, so each registered callback is
     * told surfaceCreated by hand; idle(200) first lets delayed setup run, and idle(0) afterwards
     * runs what the callbacks post.
     */
    private void giveSurface() {
        activity = controller.get();
        idle(200);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(0);
    }

    /**
     * callPage idles the main looper, so the posted playMovie runnable has already set isPlaying
     * and queued the MediaPlayerActivity intent by the time it returns; "N" is passed as the live
     * argument.
     */
    private void startFromPage(String url) {
        register(url);
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "playMovie", url, "scd", "ncat", "nid", "N");
        assertTrue(MainActivity.isPlaying);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("nid", intent.getStringExtra("nid"));
        start(intent);
    }

    private YTNVideoView videoView() {
        return activity.findViewById(R.id.media_player_videoview);
    }

    /**
     * null here means the view has released its player, which the pause, back and network tests
     * check.
     */
    private MediaPlayer mediaPlayer() {
        try {
            Field f = YTNVideoView.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(videoView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's latest popup window is taken to be the player's top bar; it must already be
     * showing.
     */
    private static View topBar() {
        PopupWindow top = shadowOf(YTNApp.instance).getLatestPopupWindow();
        assertTrue(top.isShowing());
        return top.getContentView();
    }

    @Test
    public void playsOnceTheSurfaceExistsAndResumesWhereItPaused() {
        startFromPage(URL);
        MediaPlayer mp = mediaPlayer();
        assertTrue(mp.isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.media_player_loading).getVisibility());
        topBar();

        // Pausing must release the player and its wake lock; resuming takes the lock again at
        // once, and after the delayed start a new player plays from the saved position, so 5000 ms
        // plus less than half a second of play passes the range check.
        shadowOf(mp).setCurrentPosition(5000);
        controller.pause();
        assertNull(mediaPlayer());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        idle(200);
        idle(0);
        assertNotSame(mp, mediaPlayer());
        assertTrue(mediaPlayer().isPlaying());
        int position = mediaPlayer().getCurrentPosition();
        assertTrue(position >= 5000 && position < 5500);

        // A start still waiting when the screen pauses again does not play in the background.
        controller.pause();
        // Resume queues a delayed start, and the second pause must cancel it, so after the 200 ms
        // idle no player exists.
        controller.resume();
        controller.pause();
        idle(200);
        idle(0);
        assertNull(mediaPlayer());
    }

    @Test
    public void topBarClosesResizesAndSetsTheVolume() {
        startFromPage(URL);
        View bar = topBar();
        ImageButton resize = bar.findViewById(R.id.top_media_controller_resize);
        // The resize icon records the mode: fit_screen while letterboxed, fit_video once the view
        // is zoomed.
        assertEquals(R.drawable.fit_screen_selector, shadowOf(resize.getDrawable()).getCreatedFromResId());
        resize.performClick();
        assertTrue(videoView().isZoomed());
        assertEquals(R.drawable.fit_video_selector, shadowOf(resize.getDrawable()).getCreatedFromResId());

        ((SeekBar) bar.findViewById(R.id.top_media_controller_volume_seekbar)).setProgress(3);
        AudioManager audio = (AudioManager) YTNApp.instance.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Close clears isPlaying and finishes with RESULT_OK, unlike the error and network paths,
        // which end with RESULT_CANCELED.
        bar.findViewById(R.id.top_media_controller_close).performClick();
        assertFalse(MainActivity.isPlaying);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backClearsPlayingAndStops() {
        startFromPage(URL);
        activity.onBackPressed();
        assertFalse(MainActivity.isPlaying);
        assertNull(mediaPlayer());
        assertTrue(activity.isFinishing());
    }

    private void playError() {
        // An unknown error with an IO extra, the kind the retry path reacts to.
        shadowOf(mediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle(0);
    }

    @Test
    public void errorsRetryWhileRetriesAreLeftThenShowTheDialog() {
        register(URL);
        // With retryCnt 1 the first error releases the player and a new one is playing after two
        // 200 ms idles; the second error finds no retries left and shows the dialog instead.
        start(new Intent(YTNApp.instance, MediaPlayerActivity.class).putExtra("url", URL).putExtra("retryCnt", 1));
        MediaPlayer first = mediaPlayer();
        playError();
        assertNull(mediaPlayer());
        idle(200);
        idle(200);
        assertNotSame(first, mediaPlayer());
        assertTrue(mediaPlayer().isPlaying());

        playError();
        answerDialogAndEndCancelled(R.id.custom_dialog_positive);
    }

    /** The dialog on screen is answered with button; the screen ends with RESULT_CANCELED. */
    private void answerDialogAndEndCancelled(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void rtspStreamsReplayOnCompletionOthersEnd() {
        register(RTSP);
        start(new Intent(YTNApp.instance, MediaPlayerActivity.class).putExtra("url", RTSP));
        assertTrue(videoView().isRTSP());
        MediaPlayer first = mediaPlayer();
        // Completion of an rtsp stream must build a new player and keep the screen open; the three
        // idles cover the posted completion, the delayed restart and its follow-up.
        shadowOf(first).invokeCompletionListener();
        idle(0);
        idle(200);
        idle(0);
        assertNotSame(first, mediaPlayer());
        assertFalse(activity.isFinishing());

        // An address whose last segment is shorter than an extension plays too.
        startFromPage("https://app.newsapp.example/tv");
        assertFalse(videoView().isRTSP());
        assertTrue(mediaPlayer().isPlaying());
        shadowOf(mediaPlayer()).invokeCompletionListener();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Builds a connected or disconnected NetworkInfo of the given type and sends it as the
     * connectivity broadcast the player's network handler listens for.
     */
    private static void network(int type, NetworkInfo.State state) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        // The shadow leaves the type name, which the app reads, unset.
        Field name = NetworkInfo.class.getDeclaredField("mTypeName");
        name.setAccessible(true);
        name.set(info, type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        YTNApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle(0);
    }

    @Test
    public void wifiRestartsPlaybackAndDisconnectStops() throws Exception {
        startFromPage(URL);
        MediaPlayer first = mediaPlayer();
        // The broadcast the system sends on registration is skipped.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(first.isPlaying());
        // The second wifi broadcast is the first one acted on: it restarts playback with a new
        // player after the delayed start.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        idle(200);
        idle(0);
        assertNotSame(first, mediaPlayer());
        assertTrue(mediaPlayer().isPlaying());
        // The restart replaces the network handler rather than adding one.
        assertEquals(1, shadowOf(YTNApp.instance).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count());
        // The new handler skips the broadcast the system sends on its registration.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);

        // Losing the network only releases the player; the screen stays open.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertNull(mediaPlayer());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mobileNetworkWithCellularOffWarnsAndEnds() throws Exception {
        startFromPage(URL);
        // The first broadcast is skipped as the registration one, so the mobile broadcast is the
        // one acted on; the test expects it to show a dialog whose negative button ends the screen
        // cancelled.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        answerDialogAndEndCancelled(R.id.custom_dialog_negative);
    }

    @Test
    public void stateSurvivesRecreation() {
        startFromPage(URL);
        // Recreation builds a new activity and video view, so the new surface has to be given
        // again before playback can resume.
        controller.recreate();
        giveSurface();
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void videoIsLetterboxedUnlessZoomedAndResizedOnRotation() throws Exception {
        startFromPage(URL);
        YTNVideoView video = videoView();
        Field w = YTNVideoView.class.getDeclaredField("videoWidth");
        Field h = YTNVideoView.class.getDeclaredField("videoHeight");
        w.setAccessible(true);
        h.setAccessible(true);
        // Video size is set directly rather than from a decoded stream; a 1280 by 720 video in a
        // portrait parent is wider than it is tall relative to the parent.
        w.setInt(video, 1280);
        h.setInt(video, 720);
        View parent = (View) video.getParent();
        int pw = parent.getMeasuredWidth();
        int ph = parent.getMeasuredHeight();
        assertTrue(pw > 0 && ph > pw);

        // Unzoomed, the video takes the parent's width and keeps its ratio: a 480 pixel wide
        // parent would give 720 * 480 / 1280 = 270 pixels of height.
        video.adjustVideoSize(false);
        idle(0);
        ViewGroup.LayoutParams params = video.getLayoutParams();
        assertEquals(pw, params.width);
        assertEquals(720 * pw / 1280, params.height);

        // Zoomed, the video fills the parent's height instead.
        video.adjustVideoSize(true);
        idle(0);
        assertEquals(ph, video.getLayoutParams().height);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the rotation the video size is swapped to portrait, and the delayed resize must
        // keep the zoom and the full parent height.
        activity.onConfigurationChanged(landscape);
        w.setInt(video, 720);
        h.setInt(video, 1280);
        idle(200);
        idle(0);
        // rotation keeps the zoom
        assertEquals(ph, video.getLayoutParams().height);
        assertTrue(video.isZoomed());
    }
}
