/*
 * Drives MainActivity's page bridge to open EventPage or EventIdeaPage with fixed member data. The
 * tests then fill in and send the forms and check the uploads NewsServer recorded, the toasts and
 * alerts, and the finish or cancel page each form hands back to MainActivity. Each test goes
 * through open, and the member field lets a case pass a null id.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.NewsServer;

/** Event story and event idea: openEvent, openEventIdea, EventPage, EventIdeaPage, their uploads. */
public class EventTest extends AppTest {
    /**
     * The story test checks that this banner is scaled to screen width and a quarter of that
     * height.
     */
    private static final String BANNER = "https://app.newsapp.example/img/event/banner.png";

    private Activity screen;
    /**
     * This is the id the page passes as userId; setting it to null makes the send fail after
     * validation.
     */
    private String member = "member7";

    @Before
    public void mediaStore() {
        // The pick and camera helpers add and locate their files through MediaStoreProvider.
        MediaStoreProvider.install();
    }

    private void open(String method, Class<? extends Activity> cls) {
        // The empty intent has no extras, so MainActivity loads its main page before the bridge
        // call.
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), method, BANNER, "tk1", member, "m@mail.example", "Lee", "010");
        // callPage idles the main looper, so the screen that startFromPage posted has already been
        // recorded here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(cls, intent).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // only the screens that the form opens are looked at
        }
    }

    private void fill(String title, String text) {
        ((EditText) screen.findViewById(R.id.editEventTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.editEventContentsDesc)).setText(text);
    }

    /**
     * Each check reads the latest alert, so it sees the alert shown by the send just before it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Uri finishPage() {
        // The screen starts MainActivity while it finishes; getStartUrl reads goFinishReport
        // first, so that extra decides the page.
        await(screen::isFinishing);
        return Uri.parse(ReportTest.started(screen, MainActivity.class).getStringExtra("goFinishReport"));
    }

    @Test
    public void storyShowsTheBannerAndUploadsThePickedPhoto() throws Exception {
        // The token set here must come back as the yTKdata field.
        prefs().setTokenDATA("tok");
        open("openEvent", EventPage.class);
        ImageView banner = screen.findViewById(R.id.event_banner);
        await(() -> banner.getDrawable() != null);
        // With a 1080-pixel-wide screen, the banner must be 1080 wide and 270 tall (1080 / 4,
        // integer division).
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, banner.getDrawable().getIntrinsicWidth());
        assertEquals(width / 4, banner.getDrawable().getIntrinsicHeight());

        File photo = ReportTest.image("e.png", 64, 36);
        assertEquals(Intent.ACTION_PICK, ReportTest.pick(screen, R.id.event_load, R.id._loadimage,
                MediaStoreProvider.add(photo, "image/png", photo.length())).getAction());
        assertNotNull(((ImageView) screen.findViewById(R.id._loadedEventImage)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id._deleteImage).getVisibility());

        // The padding shows that the title is trimmed before sending: " Festival " arrives as
        // "Festival".
        fill(" Festival ", "A story");
        screen.findViewById(R.id.event_send).performClick();
        Uri fin = finishPage();
        NewsServer.Upload upload = NewsServer.uploads.get(0);
        assertEquals("Festival", upload.fields.get("yTitle"));
        assertEquals("A story", upload.fields.get("yText"));
        assertEquals("tok", upload.fields.get("yTKdata"));
        assertEquals("member7", upload.fields.get("yID"));
        // A picked picture is sent with yFile set to "I".
        assertEquals("I", upload.fields.get("yFile"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.files.get("file"));
        // The finish page carries the member id and the id NewsServer gave the upload.
        assertEquals("member7", fin.getQueryParameter("data"));
        assertEquals(Integer.toString(upload.id), fin.getQueryParameter("id"));
    }

    /** The camera button, the photo button, and the camera writing the shot where asked. */
    private Intent shoot(File shot) throws Exception {
        screen.findViewById(R.id.event_capture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._loadimage).performClick();
        // This is the capture request the photo button started for a result; its EXTRA_OUTPUT
        // names where the shot must be written.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Files.copy(shot.toPath(), MediaStoreProvider.fileOf(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath());
        // The result intent is empty, so the screen has to read the picture from the output
        // location and not from the result data.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Time is allowed for posted work, so the picture is loaded before the caller checks the
        // image view.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return request.intent;
    }

    @Test
    public void storyTakesACameraPhoto() throws Exception {
        open("openEvent", EventPage.class);
        Intent camera = shoot(ReportTest.image("cam.png", 64, 36));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(((ImageView) screen.findViewById(R.id._loadedEventImage)).getDrawable());
    }

    @Test
    public void refusedOrUnsentStorySaysSoAndKeepsTheForm() throws Exception {
        // NewsServer now requires yPhoto for this upload path, so the first case is refused and
        // the server's message shows as a toast.
        NewsServer.settings.setProperty("required./mupload/mupload_e.php", "yPhoto");
        // Refused by the server; then a page that gives no member id leaves a field that cannot
        // be written.
        String[][] cases = {{"member7", "yPhoto missing"}, {null, "제보를 보내지 못했습니다. 다시 시도해 주세요."}};
        for (String[] c : cases) {
            member = c[0];
            open("openEvent", EventPage.class);
            ReportTest.pick(screen, R.id.event_load, R.id._loadimage, MediaStoreProvider.add(ReportTest.image("r.png", 64, 36), "image/png", 10));
            fill("T", "X");
            screen.findViewById(R.id.event_send).performClick();
            // In both cases the form stays open with its input, unlike a refused idea, which still
            // finishes.
            await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void storyNeedsAnAttachmentATitleAndAText() throws Exception {
        open("openEvent", EventPage.class);
        fill("T", "X");
        screen.findViewById(R.id.event_send).performClick();
        // The attachment check comes before the title and text check: this first send has text but
        // no file.
        assertEquals("사진 또는 영상을 첨부해 주세요.", alert());

        ReportTest.pick(screen, R.id.event_load, R.id._loadimage, MediaStoreProvider.add(ReportTest.image("f.png", 64, 36), "image/png", 10));
        // A title of only spaces counts as empty.
        fill("  ", "X");
        screen.findViewById(R.id.event_send).performClick();
        assertEquals("사연 제목과 내용을 모두 기입해주세요.", alert());
        fill("T", "");
        screen.findViewById(R.id.event_send).performClick();
        assertEquals("사연 제목과 내용을 모두 기입해주세요.", alert());

        // Deleting clears the picture's bitmap and hides the delete button; the next send then
        // fails on the attachment again.
        screen.findViewById(R.id._deleteImage).performClick();
        assertNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id._loadedEventImage)).getDrawable()).getBitmap());
        assertEquals(View.GONE, screen.findViewById(R.id._deleteImage).getVisibility());
        fill("T", "X");
        screen.findViewById(R.id.event_send).performClick();
        assertEquals("사진 또는 영상을 첨부해 주세요.", alert());
        // None of the refused sends above reached NewsServer.
        assertTrue(NewsServer.uploads.isEmpty());
    }

    @Test
    public void storyCancelAndBackReturnToMain() {
        open("openEvent", EventPage.class);
        screen.findViewById(R.id.cancel_event_btn).performClick();
        // The cancel button leads to the event's own page; the back key below leads to the news
        // main page instead, both through cancel_report.
        assertEquals("/event/event_main_app.php",
                Uri.parse(ReportTest.started(screen, MainActivity.class).getStringExtra("cancel_report")).getPath());
        open("openEvent", EventPage.class);
        screen.onBackPressed();
        assertEquals("/app_news_main.html",
                Uri.parse(ReportTest.started(screen, MainActivity.class).getStringExtra("cancel_report")).getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ideaUploadsWithConsentAndFinishesWithItsKind() {
        open("openEventIdea", EventIdeaPage.class);
        ImageView banner = screen.findViewById(R.id.event_banner);
        await(() -> banner.getDrawable() != null);
        ((CheckBox) screen.findViewById(R.id.checkBox01)).setChecked(true);
        fill("Idea", "Text");
        screen.findViewById(R.id.event_send).performClick();
        Uri fin = finishPage();
        assertEquals("Idea", NewsServer.uploads.get(0).fields.get("yTitle"));
        assertEquals("Text", NewsServer.uploads.get(0).fields.get("yText"));
        // A successful idea finishes with eKind OP16 and the member id.
        assertEquals("OP16", fin.getQueryParameter("eKind"));
        assertEquals("member7", fin.getQueryParameter("data"));

        // A refused form, or one that cannot be written (no member id from the page), finishes
        // with an empty kind.
        NewsServer.settings.setProperty("required./mupload/mupload_idea.php", "yPhoto");
        // The refused case and the null-id case both still finish, but with an empty eKind.
        for (String id : new String[]{"member7", null}) {
            member = id;
            open("openEventIdea", EventIdeaPage.class);
            ((CheckBox) screen.findViewById(R.id.checkBox01)).setChecked(true);
            fill("Idea", "Text");
            screen.findViewById(R.id.event_send).performClick();
            assertEquals("", finishPage().getQueryParameter("eKind"));
        }
    }

    @Test
    public void ideaSendsTheCameraPhoto() throws Exception {
        open("openEventIdea", EventIdeaPage.class);
        File shot = ReportTest.image("idea.png", 64, 36);
        shoot(shot);
        ((CheckBox) screen.findViewById(R.id.checkBox01)).setChecked(true);
        fill("Idea", "Text");
        screen.findViewById(R.id.event_send).performClick();
        finishPage();
        // The uploaded file must hold exactly the bytes the camera wrote, which shows the idea
        // form reads the shot from the output location.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), NewsServer.uploads.get(0).files.get("file"));
    }

    @Test
    public void ideaNeedsConsentATitleAndAText() {
        open("openEventIdea", EventIdeaPage.class);
        fill("Idea", "Text");
        screen.findViewById(R.id.event_send).performClick();
        // Consent is checked first, as a toast; the title and text checks that follow show alerts.
        assertEquals("뉴스활용 및 추후 연락 수신에 동의하셔야 제보가 가능합니다.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.checkBox01)).setChecked(true);
        // A title of only spaces fails the title check; the empty text fails next with its own
        // message.
        fill(" ", "Text");
        screen.findViewById(R.id.event_send).performClick();
        assertEquals("제목을 입력해 주세요.", alert());
        fill("Idea", "");
        screen.findViewById(R.id.event_send).performClick();
        assertEquals("내용을 입력해 주세요.", alert());
        assertTrue(NewsServer.uploads.isEmpty());

        // The idea form's cancel leads to its own idea page, not the event story page.
        screen.findViewById(R.id.cancel_event_btn).performClick();
        assertEquals("/event/event_main_idea.php",
                Uri.parse(ReportTest.started(screen, MainActivity.class).getStringExtra("cancel_report")).getPath());
    }
}
