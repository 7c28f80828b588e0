/*
 * Exercises standalone helpers, each against a plain Activity built fresh by Robolectric or the
 * app instance. Covered are the custom context menu dialog, the debug error dialog and crash mail,
 * XML header parsing of server answers, and hash digests. Also covered are byte-order, distance
 * and bearing conversions, date and week helpers, network detection, and CommonUtil's copy,
 * WebView and dialog utilities. The debug test changes the static log type and the debuggable flag
 * on the shared ApplicationInfo, so it restores both in a finally block even when an assertion
 * fails.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.android.ytn.common.Hash;
import com.dorvira.android.ytn.xmlParser.CommonUtil;
import com.dorvira.android.ytn.xmlParser.HP_Func;
import com.dorvira.android.ytn.xmlParser.HeaderParser;
import com.dorvira.android.ytn.xmlParser.XmlResponseHeaderVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/** Helpers the screens rest on: CustomContextMenu, DebugHelper, CommonUtil + HeaderParser, Hash, HP_Func. */
public class HelpersTest extends AppTest {

    /**
     * Builds a new, fully set-up blank Activity on each call, so dialogs and WebViews get a window
     * context without any app screen.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void contextMenuListsItemsAndPassesTheTappedIndex() {
        ArrayList<CustomContextMenu.CustomMenuItem> items = new ArrayList<>();
        items.add(new CustomContextMenu.CustomMenuItem("Share", R.drawable.ic_launcher));
        // Icon id 0 means the row has no icon; row 1 is expected to hide its icon view entirely
        // (GONE).
        items.add(new CustomContextMenu.CustomMenuItem("Copy", 0));
        items.add(new CustomContextMenu.CustomMenuItem("Open", R.drawable.icon_noti));
        final int[] picked = {-1};
        // The listener writes into a one-element array because a lambda can only capture
        // effectively final locals; -1 marks that it has not been called.
        CustomContextMenu menu = new CustomContextMenu(activity(), "Menu", items, idx -> picked[0] = idx);
        // With check style and selection 2, row 2 shows its check mark, while the other rows keep
        // theirs INVISIBLE, so it still takes space, as asserted below.
        menu.setStyle(CustomContextMenu.MenuStyle_Check);
        menu.setSelected(2);
        menu.showContextMenu();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        View copy = list.getAdapter().getView(1, null, list);
        assertEquals("Copy", ((TextView) copy.findViewById(R.id.custom_context_menu_item_text)).getText().toString());
        assertEquals(View.GONE, copy.findViewById(R.id.custom_context_menu_item_icon).getVisibility());
        assertEquals(View.INVISIBLE, copy.findViewById(R.id.custom_context_menu_item_check).getVisibility());
        View open = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, open.findViewById(R.id.custom_context_menu_item_check).getVisibility());

        // Clicking row 1 must pass index 1 to the listener and dismiss the dialog; idling the main
        // looper first runs the posted click handling.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void debugErrorDialogTogglesTheCallStackInDebuggableBuilds() {
        Activity activity = activity();
        Exception error = new IllegalStateException("broken");
        // logTypeUI sends errors to a dialog, but this first showError still shows nothing because
        // the app info is not marked debuggable yet.
        DebugHelper.setLogType(DebugHelper.logTypeUI, null);
        try {
            DebugHelper.showError(activity, error);
            ShadowLooper.idleMainLooper();
            assertNull(ShadowDialog.getLatestDialog());

            // Setting FLAG_DEBUGGABLE on the ApplicationInfo enables the dialog; the finally block
            // clears the flag again.
            activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            DebugHelper.showError(activity, error);
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(R.id.id_debug_message);
            assertEquals(DebugHelper.makeErrorMessage(error), message.getText().toString());
            // The call-stack button toggles the message between makeErrorMessage and
            // makeCallStackMessage; the stack text names this test method because the exception
            // was created here.
            dialog.findViewById(R.id.id_debug_callstack).performClick();
            assertEquals(DebugHelper.makeCallStackMessage(error), message.getText().toString());
            assertTrue(message.getText().toString().contains("method: debugErrorDialogTogglesTheCallStackInDebuggableBuilds"));
            dialog.findViewById(R.id.id_debug_callstack).performClick();
            assertEquals(DebugHelper.makeErrorMessage(error), message.getText().toString());
            dialog.findViewById(R.id.id_debug_close).performClick();
            assertFalse(dialog.isShowing());

            // showUncaughtException starts an email send intent whose body carries the exception's
            // class and message.
            DebugHelper.showUncaughtException(activity, error);
            ShadowLooper.idleMainLooper();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: broken"));
        } finally {
            activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            DebugHelper.setLogType(DebugHelper.logTypeLogCat, null);
        }
    }

    @Test
    public void headerParserReadsTheServersHeader() throws Exception {
        // Job code 1012 selects the info URL; the parser is expected to read job code, result code
        // 0 and OK from the answer's header, and to store that same header object in its data map
        // under HEADER.
        HeaderParser parser = (HeaderParser) CommonUtil.getParseDataFromHttprequest(
                YTNApp.instance.getInfoURL(1012), new HeaderParser());
        XmlResponseHeaderVo header = parser.getHeader();
        assertEquals("1012", header.getJobCode());
        assertEquals("0", header.getResultCode());
        assertEquals("OK", header.getResultMsg());
        assertSame(header, parser.getDataMap().get(HeaderParser.HEADER));
    }

    @Test
    public void headerParserRejectsMalformedXml() throws Exception {
        try {
            // A file the stand-in serves that is not XML.
            CommonUtil.getParseDataFromHttprequest("https://app.newsapp.example/img/push.png", new HeaderParser());
            // Reaching this line means the PNG body parsed without a SAXException, which fails the
            // test.
            fail("no SAXException");
        } catch (SAXException expected) {
        }
    }

    @Test
    public void hashesGiveTheirDigests() {
        // Digests are compared as uppercase hex produced by convertToHex, so letter case matters.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Hash.convertToHex(Hash.SHA256("abc")));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Hash.convertToHex(Hash.SHA1("abc")));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Hash.convertToHex(Hash.MD5("abc")));
        // Every byte of a non-ASCII text is hashed.
        assertEquals("5AC661DBED5720AED8F468C6A00B29204F63C7D9D56C38D099261FA2BA95CD60", Hash.convertToHex(Hash.SHA256("뉴스")));
    }

    @Test
    public void hpFuncConversions() {
        // Htonl and Htons give big-endian bytes, most significant first, and readShort reads two
        // such bytes back from the given offset.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, HP_Func.Htonl(0x01020304));
        assertArrayEquals(new byte[]{0x12, 0x34}, HP_Func.Htons((short) 0x1234));
        assertEquals(0x1234, HP_Func.readShort(new byte[]{0x12, 0x34}, 0));
        // Distances under 1000 print in whole metres, and larger ones in kilometres with two
        // decimals: 1234 gives 1.23Km and 2500 gives 2.50Km. The int and float overloads agree at
        // 1050.
        assertEquals("950m", HP_Func.getViewDis(0, 0, 950));
        assertEquals("1.23Km", HP_Func.getViewDis(0, 0, 1234));
        assertEquals("2.50Km", HP_Func.getViewDis(2500f));
        assertEquals("1.05Km", HP_Func.getViewDis(0, 0, 1050));
        assertEquals("1.05Km", HP_Func.getViewDis(1050f));
        // The bearing from the origin to a point one unit along the second coordinate is exactly
        // 90; the opposite direction is checked as 270 within a delta of 1.
        assertEquals(90, HP_Func.bearingP1toP2(0, 0, 0, 1));
        assertEquals(270, HP_Func.bearingP1toP2(0, 0, 0, -1), 1);
        // DateNumSpace drops a leading zero, and IntToHex of 0x1234 is expected to give 12.
        assertEquals("5", HP_Func.DateNumSpace("05"));
        assertEquals(12, HP_Func.IntToHex(0x1234));
    }

    @Test
    public void hpFuncWeeksWrapAndWifiOnlyNetworkIsRead() {
        // 2026-12-19 is a Saturday; the day after 2026-12-18 is one.
        assertEquals("일", new HP_Func().BaseToDayToWeek("20261218")[0]);
        assertEquals("토", new HP_Func().ToDaysToWeek("20261219")[0]);

        ConnectivityManager cm = (ConnectivityManager) YTNApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile info is removed and Wi-Fi is set as connected, so NetWorkStatus sees only Wi-Fi
        // and is expected to return 2.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, HP_Func.NetWorkStatus(YTNApp.instance));
    }

    @Test
    public void commonUtilDatesJoinCopyAndDialogs() {
        // 2024-02-29 is a leap day, so parsing and formatting must keep it rather than roll it
        // into March; getCalendarToString without a pattern gives yyyy-MM-dd.
        Calendar day = CommonUtil.getCalendarFromString("2024-02-29", "yyyy-MM-dd");
        assertEquals("2024-02-29", CommonUtil.getCalendarToString(day));
        assertEquals("29/02/2024", CommonUtil.getCalendarToString(day, "dd/MM/yyyy"));
        assertArrayEquals(new String[]{"a", "b", "c"}, CommonUtil.stringJoin(new String[]{"a", "b"}, new String[]{"c"}));

        // 3000 bytes with a marker only in the last one would expose a copy that dropped its final
        // chunk, since the comparison covers every byte.
        byte[] data = new byte[3000];
        data[2999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CommonUtil.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        WebView web = new WebView(activity());
        // A raw percent sign is expected to reach the WebView escaped as &#37;, because data given
        // to loadData is read as URL-encoded.
        CommonUtil.webViewLoadData(web, "50% off");
        assertTrue(shadowOf(web).getLastLoadData().data.contains("50&#37; off"));

        ProgressDialog wait = CommonUtil.createWaitDialog(activity(), R.string.app_name);
        ProgressDialog cancelable = CommonUtil.createDialog(activity(), R.string.app_name);
        ProgressDialog text = YTNApp.createWaitDialog(activity(), "Please wait");
        wait.show();
        text.show();
        // createWaitDialog is expected to give a dialog that cannot be cancelled and createDialog
        // one that can, while YTNApp.createWaitDialog shows the message text it is given.
        assertFalse(shadowOf(wait).isCancelable());
        assertTrue(shadowOf(cancelable).isCancelable());
        assertEquals("Please wait", shadowOf(text).getMessage().toString());
    }
}
