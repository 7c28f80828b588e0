/*
 * Drives the citizen report flow under Robolectric: a main screen's page calls openReport, the
 * PageReport started from that intent is built, and tests then click its controls, feed picks
 * through MediaStoreProvider and read what NewsServer received or what screen the form opened
 * next. The report field is replaced by each open call, so every test opens the form before
 * touching it, and text, fill and agree all read that field. The static helpers image, pick and
 * started are written for reuse. pick and started both consume an activity's queue of started
 * intents, so a test must not read that queue itself before calling them.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.NewsServer;

/** Citizen report: openReport, PageReport, CustomDialog_Event, the upload to the stand-in. */
public class ReportTest extends AppTest {
    /**
     * The form under test. It is set by open and read by text, fill and agree, which throw
     * NullPointerException if open has not run.
     */
    private PageReport report;

    /**
     * Runs before each test, so picks resolve through MediaStoreProvider and PageReport finds
     * storage read and write permission already granted.
     */
    @Before
    public void mediaStore() {
        MediaStoreProvider.install();
        shadowOf(YTNApp.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The page arguments go in the order type, token index "tk9", member id "user1", mail, name
     * and phone, which differs from this method's parameter order. type is a decimal string that
     * must reach the screen as YREPORT_TYPE, so "102" arrives as 102.
     */
    private void open(String type, String name, String mail, String phone) {
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "openReport", type, "tk9", "user1", mail, name, phone);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Integer.parseInt(type), intent.getIntExtra("YREPORT_TYPE", 0));
        // setup runs create, start and resume, so the fields are already filled from the intent
        // when a test reads them.
        report = Robolectric.buildActivity(PageReport.class, intent).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // only the screens that the form opens are looked at
        }
    }

    /**
     * The size a test passes to MediaStoreProvider.add is what the form judges and shows, not this
     * file's length. big.png is 8x8 pixels yet is refused as 400 MB.
     */
    static File image(String name, int width, int height) throws Exception {
        File file = new File(YTNApp.instance.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The load (or camera) button, the dialog's photo or video button, and the gallery (or camera)
     * answering with uri; returns what the screen asked for.
     */
    static Intent pick(Activity screen, int loadButton, int dialogButton, Uri uri) {
        screen.findViewById(loadButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialogButton).performClick();
        // The result is null when the dialog button started nothing, as when all three slots are
        // full. In that case no result is delivered and the caller gets null.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        // The answer carries uri as its data, the way a gallery returns a picked item.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling the main looper lets work posted after the result run before the caller reads the
        // slots.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return request.intent;
    }

    /** The last screen that activity opened of the given class. */
    static Intent started(Activity activity, Class<?> cls) {
        // The loop drains the whole queue and keeps the last match, so earlier matches are lost.
        // Afterwards getNextStartedActivity on the same activity returns null.
        Intent found = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Throws ClassCastException if id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    private void fill(String title, String text) {
        ((EditText) report.findViewById(R.id.editTitle)).setText(title);
        ((EditText) report.findViewById(R.id.editContentsDesc)).setText(text);
    }

    /**
     * checkBox03 is the consent checked first on send and checkBox01 the second, as
     * sendNeedsBothConsentsAndAPhone shows by clearing one at a time.
     */
    private void agree(boolean info, boolean news) {
        ((CheckBox) report.findViewById(R.id.checkBox03)).setChecked(info);
        ((CheckBox) report.findViewById(R.id.checkBox01)).setChecked(news);
    }

    @Test
    public void opensWithTheMembersDataOrTheDevicesNumber() {
        open("102", "Kim", "kim@mail.example", "01012345678");
        assertEquals("Kim", text(R.id.editName));
        assertEquals("kim@mail.example", text(R.id.editMail));
        assertEquals("01012345678", text(R.id.editPhone));

        // With empty page data the phone field falls back to the device's line number, which needs
        // READ_PHONE_STATE.
        shadowOf(YTNApp.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) YTNApp.instance.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821099998888");
        open("102", "", "", "");
        // "+821099998888" is shown with the +82 prefix replaced by a leading 0.
        assertEquals("01099998888", text(R.id.editPhone));
    }

    @Test
    public void picksFillTheFirstFreeSlotUpToThree() throws Exception {
        open("102", "Kim", "", "010");
        // The sizes given to add drive the labels: 1536 bytes is 1536/1024 = 1.5KB, 2048 is 2.0KB,
        // 3*1024*1024 is 3.0MB, and 100 stays in bytes as 100B.
        Intent picker = pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(image("a.png", 64, 36), "image/png", 1536));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(image("b.png", 64, 36), "image/png", 2048));
        File clip = new File(YTNApp.instance.getCacheDir(), "c.mp4");
        // Four bytes are enough, because the video slot is checked only through its label.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        pick(report, R.id._load, R.id._loadvideo, MediaStoreProvider.add(clip, "video/mp4", 3 * 1024 * 1024));

        assertNotNull(((ImageView) report.findViewById(R.id._loadedFile1)).getDrawable());
        assertNotNull(((ImageView) report.findViewById(R.id._loadedFile2)).getDrawable());
        assertEquals("사진 (1.5KB)", text(R.id._fileInof1));
        assertEquals("사진 (2.0KB)", text(R.id._fileInof2));
        assertEquals("동영상 (3.0MB)", text(R.id._fileInof3));

        // A fourth pick while every slot is full starts no picker and shows the limit toast
        // instead.
        report.findViewById(R.id._load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._loadimage).performClick();
        assertNull(shadowOf(report).getNextStartedActivityForResult());
        assertEquals("파일은 최대 3개까지 첨부할 수 있습니다.", ShadowToast.getTextOfLatestToast());

        // Deleting slot 2 frees it, and the next pick fills that slot rather than a later one, so
        // the first free slot is used.
        report.findViewById(R.id._deleteImage2).performClick();
        assertEquals("", text(R.id._fileInof2));
        pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(image("d.png", 64, 36), "image/png", 100));
        assertEquals("사진 (100B)", text(R.id._fileInof2));
        assertEquals(View.VISIBLE, report.findViewById(R.id._deleteImage2).getVisibility());
    }

    @Test
    public void cancelledCameraLeavesTheSlotEmpty() {
        // CAMERA is granted first so that the capture request is started.
        shadowOf(YTNApp.instance).grantPermissions(Manifest.permission.CAMERA);
        open("102", "Kim", "", "010");
        report.findViewById(R.id._camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._loadimage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // A cancelled capture comes back with null data. The form must show no toast and leave
        // ChoiceFileExist false, which is read by reflection through PlayerTest.field.
        shadowOf(report).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) PlayerTest.field(report, "ChoiceFileExist"));
    }

    @Test
    public void fileOverTheLimitIsRefused() throws Exception {
        open("102", "Kim", "", "010");
        // The declared size is 400 * 1024 * 1024 = 419,430,400 bytes, above the 300 MB limit in
        // the toast, so slot 1 stays empty.
        pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(image("big.png", 8, 8), "image/png", 400L * 1024 * 1024));
        assertEquals("300 MB 이하의 파일만 첨부할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id._fileInof1));
    }

    @Test
    public void sendUploadsTheFormAndOpensTheFinishPage() throws Exception {
        // The stored push token must come back in the form as yTKdata.
        prefs().setTokenDATA("push-token");
        open("102", "Kim", "kim@mail.example", "01012345678");
        File photo = image("p.png", 64, 36);
        pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(photo, "image/png", photo.length()));
        fill("Flood", "Water on the road");
        agree(true, true);
        report.findViewById(R.id._send).performClick();
        // A dialog is showing while the upload runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The screen finishes only after the upload succeeds, so that is the point to start
        // reading what NewsServer received.
        await(report::isFinishing);
        Map<String, String> form = NewsServer.uploads.get(0).fields;
        assertEquals("Flood", form.get("yTitle"));
        assertEquals("Water on the road", form.get("yText"));
        assertEquals("01012345678", form.get("yTel"));
        assertEquals("Kim", form.get("yWriter"));
        assertEquals("kim@mail.example", form.get("yMail"));
        assertEquals("0", form.get("yAnonymous"));
        // Type 102 is sent as yType "1". Type 103 is sent as "0" in privateReportSendsTypeZero.
        assertEquals("1", form.get("yType"));
        assertEquals("push-token", form.get("yTKdata"));
        assertEquals("tk9", form.get("ymTKdataIdx"));
        // yFile1 "I" marks slot 1 as a photo, and the part named file1 must hold the picked file's
        // exact bytes.
        assertEquals("I", form.get("yFile1"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), NewsServer.uploads.get(0).files.get("file1"));

        // The finish page reaches MainActivity through the goFinishReport extra. Its query is
        // built from the phone and the writer's name.
        Intent fin = started(report, MainActivity.class);
        Uri page = Uri.parse(fin.getStringExtra("goFinishReport"));
        assertEquals("/jebo/app_report_fin.php", page.getPath());
        assertEquals("phone=01012345678&user_nm=Kim", page.getQuery());
        assertTrue(report.isFinishing());
    }

    @Test
    public void privateReportSendsTypeZero() throws Exception {
        open("103", "Kim", "", "010");
        pick(report, R.id._load, R.id._loadimage, MediaStoreProvider.add(image("q.png", 64, 36), "image/png", 10));
        agree(true, true);
        report.findViewById(R.id._send).performClick();
        await(() -> NewsServer.uploads.size() == 1);
        assertEquals("0", NewsServer.uploads.get(0).fields.get("yType"));
    }

    @Test
    public void refusedOrUnsentReportSaysSoAndKeepsTheForm() {
        // NewsServer is told to refuse this upload path unless yPhoto is present. No file is
        // picked, so the server refuses and its message becomes the toast, while the dialog closes
        // and the form stays open.
        NewsServer.settings.setProperty("required./mupload/mupload_report.php", "yPhoto");
        open("102", "Kim", "", "010");
        agree(true, true);
        report.findViewById(R.id._send).performClick();
        await(() -> "yPhoto missing".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(report.isFinishing());

        // A page that gives no member id leaves a field that cannot be written.
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "openReport", "102", "tk9", null, "", "Kim", "010");
        report = Robolectric.buildActivity(PageReport.class, shadowOf(main).getNextStartedActivity()).setup().get();
        agree(true, true);
        report.findViewById(R.id._send).performClick();
        // This waits for the progress dialog to close, then expects the generic failure toast
        // rather than a server message.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("제보를 보내지 못했습니다. 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    @Test
    public void sendNeedsBothConsentsAndAPhone() {
        open("102", "Kim", "", "010");
        agree(false, true);
        report.findViewById(R.id._send).performClick();
        assertEquals("개인 정보 이용에 대한 동의를 하셔야 제보가 가능합니다.", ShadowToast.getTextOfLatestToast());
        agree(true, false);
        report.findViewById(R.id._send).performClick();
        assertEquals("뉴스활용 및 추후 연락 수신에 동의하셔야 제보가 가능합니다.", ShadowToast.getTextOfLatestToast());
        agree(true, true);
        ((EditText) report.findViewById(R.id.editPhone)).setText("  ");
        report.findViewById(R.id._send).performClick();
        assertEquals("핸드폰 번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // When validation fails, no dialog is ever shown and nothing is uploaded.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(NewsServer.uploads.isEmpty());
    }

    @Test
    public void otherTabsCancelAndBackOpenMain() {
        // Each case reopens the form, because each action leaves the previous one finishing. Both
        // tabs lead to report pages, and cancel and back both lead to the news main page.
        String[][] cases = {{"tab1", "/jebo/app_myreport_mj.php"}, {"tab2", "/jebo/app_jebo_main.html"},
                {"cancel", "/app_news_main.html"}, {"back", "/app_news_main.html"}};
        for (String[] c : cases) {
            open("102", "Kim", "", "010");
            switch (c[0]) {
                case "tab1": ((TabHost) report.findViewById(R.id.tabhost)).setCurrentTab(1); break;
                case "tab2": ((TabHost) report.findViewById(R.id.tabhost)).setCurrentTab(2); break;
                case "cancel": report.findViewById(R.id.cancel_btn).performClick(); break;
                default: report.onBackPressed(); break;
            }
            Intent main = shadowOf(report).getNextStartedActivity();
            // The case name is the assertion message, so a failure tells which action went wrong.
            assertEquals(c[0], c[1], Uri.parse(main.getStringExtra("cancel_report")).getPath());
            assertTrue(report.isFinishing());
        }
    }
}
