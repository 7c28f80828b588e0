/*
 * Tests the first run through to the main screen. LegalActivity stores consent, and IntroActivity
 * shows a permission notice, asks for phone permissions with request 103 and then for
 * notifications with 104, and opens MainActivity. Push choices are stored in RPreferences and
 * registered with NewsServer. MainActivity picks its start page from intent extras in a fixed
 * order, and a page's script alerts and confirms are answered through dialogs. Permission results
 * are delivered by hand, and the tests give focus again after each result before checking the next
 * step. startMain and loadedUrl are also used by ReportTest.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import standin.NewsServer;

/** Start and consent, and the push options popup: IntroActivity, LegalActivity, MainActivity. */
public class StartTest extends AppTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * The IntroActivity built by startIntro. grantPhonePermissions and assertOpenedMain need it,
     * so startIntro must run first.
     */
    private IntroActivity intro;

    /**
     * After focus, the latest popup is the permission notice.
     */
    private PopupWindow startIntro() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        intro = controller.get();
        intro.onWindowFocusChanged(true);
        return shadowOf(YTNApp.instance).getLatestPopupWindow();
    }

    /** The permission notice's button asks for the phone permissions; they are granted. */
    private void grantPhonePermissions(PopupWindow notice) {
        notice.getContentView().findViewById(R.id.permission_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The phone request uses code 103, and its first permission is READ_PHONE_NUMBERS. The
        // answer below grants exactly two entries.
        assertEquals(103, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, request.requestedPermissions[0]);
        shadowOf(YTNApp.instance).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        intro.onWindowFocusChanged(true);
        // Once phone permissions are granted and focus returns, the next request is the
        // notification one, code 104.
        assertEquals(104, shadowOf(intro).getLastRequestedPermission().requestCode);
    }

    private void assertOpenedMain() {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Every path to main leaves cellular use off, even after the first test sets it on.
        assertFalse(prefs().isCellularUsable());
    }

    @Test
    public void startShowsNoticeThenOpensMainOnceGranted() {
        prefs().setCellularUsable(true);
        PopupWindow notice = startIntro();
        assertTrue(notice.isShowing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        grantPhonePermissions(notice);
        // Notifications refused: the app goes on without asking again.
        intro.onRequestPermissionsResult(104, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{DENIED});
        // The count of 1 records that notifications were asked once.
        assertEquals(1, prefs().getAlarmCnt());
        intro.onWindowFocusChanged(true);

        assertOpenedMain();
    }

    @Test
    public void pushOptionsAreStoredAndRegistered() {
        prefs().setTokenDATA("token-1");
        grantPhonePermissions(startIntro());
        shadowOf(YTNApp.instance).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        intro.onRequestPermissionsResult(104, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{GRANTED});

        // With notifications granted, the latest popup is the push options one rather than the
        // notice.
        View popup = shadowOf(YTNApp.instance).getLatestPopupWindow().getContentView();
        CheckBox mainNews = popup.findViewById(R.id.cb_notice_alarm_mainNews);
        CheckBox weather = popup.findViewById(R.id.cb_notice_alarm_weather);
        // Main news starts checked. Flash news is left alone and stays on below.
        assertTrue(mainNews.isChecked());
        mainNews.setChecked(false);
        weather.setChecked(false);
        popup.findViewById(R.id.push_notice_btn).performClick();

        assertFalse(prefs().isPushMainNews());
        assertFalse(prefs().isPushWeather());
        assertTrue(prefs().isPushFlashNews());
        await(() -> NewsServer.registrations.size() == 1);
        Map<String, String> reg = NewsServer.registrations.get(0);
        assertEquals("token-1", reg.get("TKDATA"));
        // Compare this value with the category codes checked in popupKindFollowsTheCategories.
        assertEquals("1000001010", reg.get("POPUPKIND"));
        assertEquals("1", reg.get("ALARM"));
        assertOpenedMain();
    }

    @Test
    public void popupKindFollowsTheCategories() {
        // popupKind is a field that changes only when setPopupKind is called, so each change of
        // categories is followed by that call.
        com.dorvira.android.ytn.common.RPreferences p = prefs();
        p.setPushFlashNews(false);
        p.setPushMainNews(false);
        p.setPushLive(false);
        p.setPushWeather(false);
        p.setPopupKind();
        assertEquals("0000000000", p.popupKind);
        assertFalse(p.isPushEnable());

        p.setPushLive(true);
        p.setPopupKind();
        assertEquals("1000000010", p.popupKind);
        assertTrue(p.isPushEnable());
        // getInfoURL(1004) carries ALARM=1 once any category is on.
        assertTrue(YTNApp.instance.getInfoURL(1004).contains("ALARM=1"));
    }

    @Test
    public void firstRunAsksConsentAndAgreeGoesOn() {
        // Without stored consent, MainActivity forwards to LegalActivity and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent legal = shadowOf(main).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), legal.getComponent().getClassName());
        assertTrue(main.isFinishing());

        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        activity.findViewById(R.id.btn_persional_info_agree_agree).performClick();
        assertTrue(prefs().isAgreedLegal());
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Once consent is stored, a new MainActivity stays open and loads MAIN_URL.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(MainActivity.MAIN_URL, loadedUrl(main));
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class).setup().get();
        activity.findViewById(R.id.btn_persional_info_agree_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().isAgreedLegal());
    }

    /** The script dialog on screen is answered with button. */
    private static void answer(int button) {
        // Idling after the click lets the dialog's posted handling run before the caller checks
        // the results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageAlertsAndConfirmsAnswerTheScript() {
        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.wv_persional_info_agree_content);
        WebChromeClient client = shadowOf(page).getWebChromeClient();
        // A one-element array lets the lambda count calls. All three results report to this one
        // receiver.
        int[] confirmed = {0};
        JsResult.ResultReceiver receiver = r -> confirmed[0]++;
        JsResult alert = new JsResult(receiver);
        JsResult no = new JsResult(receiver);
        JsResult yes = new JsResult(receiver);

        assertTrue(client.onJsAlert(page, "u", "Hello", alert));
        answer(AlertDialog.BUTTON_POSITIVE);
        client.onJsConfirm(page, "u", "Sure?", no);
        answer(AlertDialog.BUTTON_NEGATIVE);
        client.onJsConfirm(page, "u", "Sure?", yes);
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(2, confirmed[0]);
        assertTrue(shadowOf(no).wasCancelled());
        assertFalse(shadowOf(yes).wasCancelled());
    }

    static String loadedUrl(Activity main) {
        return shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastLoadedUrl();
    }

    /**
     * Consent is stored first, or MainActivity would forward to LegalActivity and finish.
     */
    static MainActivity startMain(Intent intent) {
        prefs().setAgreeLegal();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNotNull(main.findViewById(R.id.main_webview));
        return main;
    }

    @Test
    public void mainLoadsThePageItsCallerAsksFor() {
        // Each case sets one link extra together with all three flags, so every flagged link is
        // followed.
        String[][] cases = {
                {"goFinishReport", "https://app.newsapp.example/fin"},
                {"cancel_report", "https://app.newsapp.example/cancel"},
                {"launching_c2dm_link", "https://app.newsapp.example/push"},
                {"link_url", "https://app.newsapp.example/link"},
                {"mj_link_url", "https://app.newsapp.example/alarm"},
                {"FROM_LIVE_HOME_JUMP_URL", "https://app.newsapp.example/live"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(YTNApp.instance, MainActivity.class)
                    .putExtra(c[0], c[1])
                    .putExtra("launching_c2dm", true)
                    .putExtra("launching_mj_link", true)
                    .putExtra("FROM_LIVE_HOME", true);
            assertEquals(c[0], c[1], loadedUrl(startMain(intent)));
        }
        // As IntroActivity opens it: no jump page.
        Intent intro = new Intent(YTNApp.instance, MainActivity.class)
                .putExtra("FROM_LIVE_HOME", false).putExtra("FROM_LIVE_HOME_JUMP_URL", "");
        MainActivity main = startMain(intro);
        assertEquals(MainActivity.MAIN_URL, loadedUrl(main));

        // onNewIntent loads a new link on a screen that is already open.
        main.onNewIntent(new Intent().putExtra("link_url", "https://app.newsapp.example/new"));
        assertEquals("https://app.newsapp.example/new", loadedUrl(main));
    }

    @Test
    public void startPageOrderAndFlags() {
        // The order of precedence is goFinishReport, then cancel_report, then launching_c2dm_link
        // (only when launching_c2dm is true), then link_url. Each removal exposes the next one.
        Intent all = new Intent()
                .putExtra("goFinishReport", "fin").putExtra("cancel_report", "cancel")
                .putExtra("launching_c2dm", true).putExtra("launching_c2dm_link", "push")
                .putExtra("link_url", "link");
        assertEquals("fin", MainActivity.getStartUrl(all));
        all.removeExtra("goFinishReport");
        assertEquals("cancel", MainActivity.getStartUrl(all));
        all.removeExtra("cancel_report");
        assertEquals("push", MainActivity.getStartUrl(all));
        all.removeExtra("launching_c2dm");
        assertEquals("link", MainActivity.getStartUrl(all));
        // Links whose flag is off are not followed.
        Intent unflagged = new Intent().putExtra("mj_link_url", "alarm").putExtra("FROM_LIVE_HOME_JUMP_URL", "live");
        // Without launching_mj_link and FROM_LIVE_HOME, neither link is followed and the start
        // page is MAIN_URL.
        assertEquals(MainActivity.MAIN_URL, MainActivity.getStartUrl(unflagged));
    }
}
