/*
 * Not a check: builds whichever activity the manifest resolves for the launcher intent, gives it
 * window focus and prints its visible view tree to standard output. It then prints the tree of any
 * popup still showing and the name of the next screen the activity started. print walks the tree
 * depth first, two spaces per level, adding each view's resource name, text, content description
 * and, for web views, the last loaded URL.
 */
package com.dorvira.android.ytn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity
 * under Robolectric, with the stand-in server up, and prints what the screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(YTNApp.instance.getPackageName());
        ResolveInfo info = YTNApp.instance.getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Focus is given by hand, as StartTest does before reading IntroActivity's popup.
        activity.onWindowFocusChanged(true);

        System.out.println("== " + cls.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        PopupWindow popup = shadowOf(YTNApp.instance).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup ==");
            print(popup.getContentView(), "");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== next screen: " + next.getComponent().getShortClassName() + " ==");
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids that are zero or negative are not looked up. getResourceEntryName throws
        // Resources.NotFoundException, a RuntimeException, for an id that has no entry.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        if (view instanceof WebView) {
            line.append(" -> ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        // A web view's children are not walked; its URL alone is printed.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
