package com.dorvira.android.ytn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.view.TouchImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.NewsServer;

/** Base of the tests: a fresh app state, and the stand-in server up with nothing recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetAppState() throws Exception {
        // RPreferences keeps the SharedPreferences of the first app it saw in a static field.
        Field prefs = RPreferences.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        MainActivity.isPlaying = false;
        MainActivity.gskipTimeOn = false;
        TouchImageView.isFitted = true;
        NewsServer.start();
        NewsServer.clear();
    }

    /** Runs the main looper until cond holds; requests to the stand-in run on other threads. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Calls the page's JavaScript interface "android" of a web view, as the page would. */
    public static void callPage(WebView webView, String method, Object... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page method " + method);
    }

    public static RPreferences prefs() {
        return new RPreferences(YTNApp.instance);
    }
}
