/*
 * Drives the front ad from start to finish. MainActivity's page requests the ad with showFrontAd,
 * and the test builds FrontAdViewActivity from the intent that MainActivity started for a result.
 * The test then closes the ad screen and hands its result back to main. The fields main and
 * adIntent carry that request from showAd to returnToMain, so returnToMain must follow a showAd in
 * the same test. Assertions check YTNApp's gADOnAir flag and the front-ad date in preferences,
 * which is expected to be today's date after a ticked close and empty otherwise.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.webkit.WebView;

import com.dorvira.android.ytn.xmlParser.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** Front ad: MainActivity's showFrontAd and FrontAdViewActivity. */
public class FrontAdTest extends AppTest {
    /**
     * The ad page URL passed to showFrontAd; the ad screen's WebView is expected to load exactly
     * this URL.
     */
    private static final String AD = "https://app.newsapp.example/ad/front.html";

    private MainActivity main;
    private Intent adIntent;

    /** The page asks for the ad; returns the ad screen, or null when none opened. */
    private FrontAdViewActivity showAd() {
        main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "showFrontAd", AD);
        // getNextStartedActivityForResult consumes the start it returns, so each showAd sees only
        // the request its own call made; null means main declined to open the ad.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        if (open == null) {
            return null;
        }
        adIntent = open.intent;
        return Robolectric.buildActivity(FrontAdViewActivity.class, adIntent).setup().get();
    }

    private void returnToMain(FrontAdViewActivity ad) {
        assertTrue(ad.isFinishing());
        // The ad screen is expected to report 5001 whether it is closed with the button or with
        // Back; receiveResult then passes that code to main as the system would.
        assertEquals(5001, shadowOf(ad).getResultCode());
        shadowOf(main).receiveResult(adIntent, shadowOf(ad).getResultCode(), null);
    }

    @Test
    public void adShowsItsPageAndCloseReturns5001() {
        FrontAdViewActivity ad = showAd();
        assertTrue(YTNApp.instance.gADOnAir);
        assertEquals(AD, shadowOf((WebView) ad.findViewById(R.id.front_ad_webview)).getLastLoadedUrl());

        ad.findViewById(R.id.front_ad_close_imageView).performClick();
        returnToMain(ad);
        assertFalse(YTNApp.instance.gADOnAir);
        assertEquals("", prefs().getFrontAdIndex());
    }

    @Test
    public void dontShowTodayHoldsForTheDay() {
        FrontAdViewActivity ad = showAd();
        CheckBox notToday = ad.findViewById(R.id.front_ad_not_show_check);
        notToday.performClick();
        ad.findViewById(R.id.front_ad_close_imageView).performClick();
        returnToMain(ad);
        // Ticking the box and then closing stores today's date in CommonUtil.getCalendarToString's
        // format, and that same-day value makes the next showAd return null with gADOnAir left
        // false.
        assertEquals(CommonUtil.getCalendarToString(Calendar.getInstance()), prefs().getFrontAdIndex());

        assertNull(showAd());
        assertFalse(YTNApp.instance.gADOnAir);

        // A choice made on another day does not hold.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Writing yesterday's date straight into the front_ad_index key shows that the check
        // compares the stored value with the current day, not merely whether a value exists.
        PreferenceManager.getDefaultSharedPreferences(YTNApp.instance).edit()
                .putString("front_ad_index", CommonUtil.getCalendarToString(yesterday)).commit();
        assertNotNull(showAd());
    }

    @Test
    public void untickedOrBackStoresNothing() {
        FrontAdViewActivity ad = showAd();
        CheckBox notToday = ad.findViewById(R.id.front_ad_not_show_check);
        notToday.performClick();
        // A second click unticks the box, so the close that follows must leave the stored date
        // empty.
        notToday.performClick();
        ad.findViewById(R.id.front_ad_close_imageView).performClick();
        returnToMain(ad);
        assertEquals("", prefs().getFrontAdIndex());

        ad = showAd();
        ((CheckBox) ad.findViewById(R.id.front_ad_not_show_check)).performClick();
        // Back with the box ticked still stores nothing and clears gADOnAir, the same as a plain
        // close.
        ad.onBackPressed();
        returnToMain(ad);
        assertEquals("", prefs().getFrontAdIndex());
        assertFalse(YTNApp.instance.gADOnAir);
    }
}
