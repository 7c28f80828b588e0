/*
 * Robolectric tests of the in-page player, driven by the page's bridge calls. open registers
 * 60-second media for both sources and starts MainActivity. play then sends the property and the
 * video JSON, gives the texture view a surface and drains the main looper, so each test calls open
 * before play. The player's private MediaPlayer and control WebView are reached by reflection
 * through qPlayerLayout's fields, and link acts as the control page following a URL. Assertions
 * read layout params, window flags, the shadow player's data source and the URLs each WebView was
 * asked to load.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvira.android.ytn.qplayer.parserJson;
import com.dorvira.android.ytn.qplayer.qPlayerLayout;
import com.dorvira.android.ytn.qplayer.qPlayerView;
import com.dorvira.android.ytn.qplayer.qTexturePlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import standin.NewsServer;

/** In-page player: MainActivity's setPlayerProperty/setPlayerVideo and the qplayer package. */
public class PlayerTest extends AppTest {
    private static final String A = "https://app.newsapp.example/vod/a.mp4";
    private static final String B = "https://app.newsapp.example/vod/b.mp4";
    private static final String B_CONTROL = "https://app.newsapp.example/player/control-b.html";
    /**
     * Layout section: y 40 is in pixels and h 0.5 is half the frame height, which the first test
     * checks. Default is full width with h 0, zoom is half width, and scroll attaches with
     * autopause on and a bottom limit of 400.
     */
    private static final String PROPERTY = "{\"layout\":{\"position\":{\"x\":\"0\",\"y\":\"40\",\"w\":\"1.0\",\"h\":\"0.5\"}},"
            + "\"default\":{\"position\":{\"x\":\"0\",\"y\":\"0\",\"w\":\"1.0\",\"h\":\"0\"},\"dmode\":\"zoom\",\"mmode\":true},"
            + "\"zoom\":{\"position\":{\"x\":\"0.5\",\"y\":\"0.5\",\"w\":\"0.5\",\"h\":\"0\"},\"dmode\":\"zoom\"},"
            + "\"scroll\":{\"attach\":true,\"position\":{\"x\":\"0\",\"y\":\"100\"},\"limit\":{\"t\":\"-1000\",\"b\":\"400\"},\"autopause\":true},"
            + "\"full\":{\"status\":false,\"mmode\":true}}";

    private MainActivity main;
    private WebView page;
    private qPlayerLayout layout;

    /**
     * Arguments come in src, control-URL pairs, so video(false, A, "", B, B_CONTROL) makes two
     * entries, and only the second has a control page.
     */
    private static String video(boolean live, String... playlist) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < playlist.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"src\":\"").append(playlist[i])
                    .append("\",\"controlurl\":\"").append(playlist[i + 1]).append("\"}");
        }
        return "{\"playlist\":[" + list + "],\"live\":" + live + ",\"autoplay\":true,\"htmlid\":\"v1\","
                + "\"replaynum\":0,\"callback\":{\"share\":\"javascript:shareVideo()\"}}";
    }

    private void open() {
        for (String src : new String[]{A, B}) {
            // The shadow player needs media info for each data source it is handed. Keying it with
            // source() makes it match what the player receives, Referer included; 60000 is the
            // duration in ms and 0 the preparation delay.
            ShadowMediaPlayer.addMediaInfo(source(src), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        main = StartTest.startMain(new Intent());
        page = main.findViewById(R.id.main_webview);
        layout = main.findViewById(R.id.qplayer_layout);
    }

    /** The page hands the player its property and video JSON; the device gives it a surface. */
    private void play(String property, String video) {
        callPage(page, "setPlayerProperty", property);
        callPage(page, "setPlayerVideo", video);
        qTexturePlayer texture = find(layout, qTexturePlayer.class);
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // The bridge calls and the surface post work to the main thread; idling runs that work so
        // autoplay has started before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads a field declared on the object's own runtime class, not an inherited one, and turns
     * any reflective failure into a test failure.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private MediaPlayer mediaPlayer() {
        // Goes from the layout to its player view, then to that view's player wrapper, then to the
        // wrapper's MediaPlayer.
        return (MediaPlayer) field(field(field(layout, "m_playerView"), "m_player"), "m_player");
    }

    private WebView control() {
        return (WebView) field(field(layout, "m_playerView"), "m_webView");
    }

    static List<String> loaded(WebView view) {
        // The view's shadow is cast to RecordingWebView, and the tests read its loaded list in
        // load order.
        return ((RecordingWebView) Shadow.extract(view)).loaded;
    }

    /** A link the control page follows. */
    private void link(String url) {
        // Calls the control view's client directly, as if the control page had navigated, then
        // runs whatever that posts.
        shadowOf(control()).getWebViewClient().shouldOverrideUrlLoading(control(), url);
        ShadowLooper.idleMainLooper();
    }

    /** What the player reads: the URL, with the page that holds the player as the referer. */
    private static DataSource source(String url) {
        return DataSource.toDataSource(YTNApp.instance, Uri.parse(url),
                Collections.singletonMap("Referer", MainActivity.MAIN_URL));
    }

    private void assertSource(String url) {
        assertEquals(source(url), shadowOf(mediaPlayer()).getDataSource());
        // Checks both the shadow's data source and the Referer header caught by the
        // HeaderMediaPlayer shadow.
        assertEquals(MainActivity.MAIN_URL, ((HeaderMediaPlayer) Shadow.extract(mediaPlayer())).headers.get("Referer"));
    }

    @Test
    public void pageSetsUpThePlayerAndAutoplays() {
        open();
        // Taken before play, so the h 0.5 result can be checked against it.
        int frameHeight = layout.getHeight();
        play(PROPERTY, video(false, A, "", B, B_CONTROL));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(40, params.topMargin);
        assertEquals(frameHeight / 2, params.height);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.isShow());
        assertSource(A);
        assertTrue(mediaPlayer().isPlaying());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The control view first loads the player control page; setupVideo is sent only after that
        // page reports finished.
        assertEquals(MainActivity.PLAYER_CONTROL_URL, loaded(control()).get(0));
        shadowOf(control()).getWebViewClient().onPageFinished(control(), MainActivity.PLAYER_CONTROL_URL);
        String setup = loaded(control()).stream().filter(u -> u.startsWith("javascript:setupVideo('")).findFirst().get();
        // The JSON sits inside a JavaScript string, so its quotes arrive backslash-escaped.
        assertTrue(setup.contains("\\\"layout\\\"") && setup.contains("\\\"playlist\\\""));

        // A changed property takes effect when the change is applied.
        View player = find(layout, qPlayerView.class);
        int width = player.getLayoutParams().width;
        // The replaced text matches only the default position (w 1.0, h 0). The layout section has
        // h 0.5 and zoom already has w 0.5, so only the default width halves.
        callPage(page, "setPlayerProperty", PROPERTY.replace("\"w\":\"1.0\",\"h\":\"0\"", "\"w\":\"0.5\",\"h\":\"0\""));
        // The bridge call only stores the new property; it is applied here. The delta of 1 allows
        // for rounding of the halved width.
        layout.setPlayerPropertyChange();
        assertEquals(width / 2, player.getLayoutParams().width, 1);
    }

    @Test
    public void playerPartsBuiltAloneKeepTheirPlayerAndReportErrors() {
        open();
        qPlayerView alone = new qPlayerView(main);
        MediaPlayer mp = (MediaPlayer) field(field(alone, "m_player"), "m_player");
        // A player view built outside the layout still owns a player, and that player's error
        // listener raises a dialog.
        shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MediaPlayer given = new MediaPlayer();
        // A texture view given an outside player must accept a surface without throwing; there is
        // nothing else to assert.
        new qTexturePlayer(main, given).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    @Test
    public void controlLinksDriveThePlayer() {
        open();
        play(PROPERTY, video(false, A, "", B, B_CONTROL));
        link("apps://pause");
        assertFalse(mediaPlayer().isPlaying());
        link("apps://play");
        assertTrue(mediaPlayer().isPlaying());
        link("apps://mute?true");
        assertTrue(layout.isPlaying());
        link("apps://seek?7");
        // seek takes seconds, so ?7 lands at 7000 ms.
        assertEquals(7, mediaPlayer().getCurrentPosition() / 1000);
        link("apps://setVol?4");
        // setVol sets the music stream volume directly.
        assertEquals(4, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        link("apps://full");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        link("apps://default");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        link("apps://small");
        assertTrue(layout.isZoom());
        assertEquals(View.GONE, page.getVisibility());
        link("apps://default");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(1f, page.getAlpha(), 0f);
        // Leaves the player zoomed while the playlist moves.
        link("apps://small");

        link("apps://nextPlay");
        assertSource(B);
        // Moving to B loads B's own control page into the control view.
        assertTrue(loaded(control()).contains(B_CONTROL));
        link("apps://prevPlay");
        assertSource(A);

        // SMS text is percent-decoded once: %25 stays a percent sign, %2B a plus.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        link("smsaction:50%25--off%2B");
        assertEquals("50%\noff+", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));

        link("apps://share");
        // share loads the video JSON's share callback into the main page.
        assertEquals("javascript:shareVideo()", shadowOf(page).getLastLoadedUrl());

        link("apps://close");
        assertFalse(layout.isShow());
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void lastEntryParksAtReplayStartAndPlayRestartsIt() {
        open();
        play(PROPERTY, video(false, A, "", B, B_CONTROL));
        // Completing A moves to B. Completing B, the last entry with replaynum 0, leaves B as the
        // source, and a play link then starts again from A.
        shadowOf(mediaPlayer()).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertSource(B);
        shadowOf(mediaPlayer()).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertSource(B);
        link("apps://play");
        assertSource(A);
    }

    @Test
    public void scrollingMovesTheAttachedPlayerAndPausesItOffScreen() {
        open();
        play(PROPERTY, video(false, A, "", B, B_CONTROL));
        View player = find(layout, qPlayerView.class);
        int top = ((FrameLayout.LayoutParams) player.getLayoutParams()).topMargin;
        // A 50-pixel scroll moves the attached player up by 50, and it keeps playing. At 900, past
        // the scroll section's bottom limit of 400 with autopause on, it pauses.
        page.scrollTo(0, 50);
        assertEquals(top - 50, ((FrameLayout.LayoutParams) player.getLayoutParams()).topMargin);
        assertTrue(mediaPlayer().isPlaying());
        page.scrollTo(0, 900);
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void liveVideoReportsItsKindUntilClosed() {
        open();
        play(PROPERTY, video(true, A, "", B, ""));
        // Live reports reach NewsServer off the main thread, hence await; the first one carries
        // KIND ytn and PTYPE 1.
        await(() -> NewsServer.liveReports.size() == 1 && field(main, "liveKindTimer") != null);
        assertEquals("ytn", NewsServer.liveReports.get(0).get("KIND"));
        assertEquals("1", NewsServer.liveReports.get(0).get("PTYPE"));
        // None in the background; they start again on return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals(null, field(main, "liveKindTimer"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        await(() -> NewsServer.liveReports.size() == 2 && field(main, "liveKindTimer") != null);
        link("apps://close");
        assertEquals(null, field(main, "liveKindTimer"));
        // Closing clears both the timer and the reporting flag.
        assertFalse((Boolean) field(main, "liveKindReport"));
    }

    @Test
    public void badPropertyOrEarlyVideoChangesNothing() {
        open();
        // A video sent before any property is ignored. A property that is not JSON leaves none
        // set, so the video sent after it is ignored too.
        callPage(page, "setPlayerVideo", video(false, A, "", B, ""));
        assertFalse(layout.isShow());
        callPage(page, "setPlayerProperty", "not json");
        callPage(page, "setPlayerVideo", video(false, A, "", B, ""));
        assertFalse(layout.isShow());
    }

    @Test
    public void jsonFractionsAreOfTheFrameAndModesCountFromTheFarEdge() throws Exception {
        // Frame of 1280 by 720: x 0.333 gives 0.333 × 1280 = 426.24, cut to 426. y 10 and h 1 stay
        // pixels, while w 1.0 is the whole width, 1280.
        parserJson json = new parserJson(1280, 720);
        json.setJson(new JSONObject("{\"position\":{\"x\":\"0.333\",\"y\":\"10\",\"w\":\"1.0\",\"h\":\"1\"},"
                + "\"pmode\":{\"x\":\"r\",\"y\":\"p\",\"w\":\"x\"},\"limit\":{\"l\":\"0.5\"},\"dmode\":\"move\"}"));
        assertEquals(426, json.x);
        assertEquals(10, json.y);
        assertEquals(1280, json.w);
        assertEquals(1, json.h);
        // pmode r leaves XMODE false, while p and x set YMODE and WMODE.
        assertFalse(json.XMODE);
        assertTrue(json.YMODE);
        assertTrue(json.WMODE);
        // limit l 0.5 is half the width, 640; the unset right edge stays -1.
        assertEquals(640, json.limitRect.left);
        assertEquals(-1, json.limitRect.right);
        // dmode move gives a different drag mode from a parser that was given no JSON.
        assertNotEquals(json.drag_mode, new parserJson(0, 0).drag_mode);
    }

    @Test
    public void playlistSearchSkipsEmptySourcesAndPrevWraps() {
        open();
        // The pairs give four entries (empty, A, empty, B), so the search skips the first to start
        // at A and skips the third when moving next to B.
        play(PROPERTY, video(false, "", "", A, "", "", "", B, ""));
        assertSource(A);
        link("apps://nextPlay");
        assertSource(B);
        link("apps://prevPlay");
        assertSource(A);
        // Before the first entry nothing is found; the next search wraps to the last entry.
        link("apps://prevPlay");
        assertSource(A);
        link("apps://prevPlay");
        assertSource(B);
    }
}
