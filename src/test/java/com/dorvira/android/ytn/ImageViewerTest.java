/*
 * Opens the image viewer from MainActivity's page with showImages, then drives PinchZoomActivity's
 * pager with synthetic touch events. The URLs are joined with || and the index string picks the
 * first page shown. open stores the controller and pager that page, zoom and swipeLeft read, so
 * open must run first in each test. zoom measures scale relative to the fit-to-view scale, so 1
 * means fitted. The tests check the counter text, the loaded pictures, the 1x to 4x zoom range,
 * and that paging stops while the picture is zoomed, as tracked by the static
 * TouchImageView.isFitted flag.
 */
package com.dorvira.android.ytn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvira.android.ytn.view.PinchZoomActivity;
import com.dorvira.android.ytn.view.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Image viewer: showImages, PinchZoomActivity, TouchImageView, NonSwipeableViewPager. */
public class ImageViewerTest extends AppTest {
    /**
     * Three URLs joined by ||; the served pictures are expected to be 100, 120 and 140 pixels
     * wide, which tells each page apart.
     */
    private static final String URLS = "https://app.newsapp.example/img/photo1.png||"
            + "https://app.newsapp.example/img/photo2.png||https://app.newsapp.example/img/photo3.png";

    private ActivityController<PinchZoomActivity> controller;
    private ViewPager pager;

    private PinchZoomActivity open(String urls, String index) {
        MainActivity main = StartTest.startMain(new Intent());
        callPage(main.findViewById(R.id.main_webview), "showImages", urls, "Gallery", index);
        controller = Robolectric.buildActivity(PinchZoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        pager = controller.get().findViewById(R.id.awesomepager);
        return controller.get();
    }

    /** The picture on the page at position, once downloaded. */
    private TouchImageView page(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager lays pages side by side one width apart. A child whose left edge, less the
            // current scroll, equals the page offset times the width is the page at that position;
            // for example, position 2 with current item 1 sits one width to the right.
            if (child.getLeft() - pager.getScrollX() == (position - pager.getCurrentItem()) * pager.getWidth()) {
                return child.findViewById(R.id.touch_image);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static float zoom(TouchImageView image) {
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // The fitted scale is the smaller of the width and height ratios, which fits the whole
        // picture in the view; dividing the matrix X scale by it gives 1 when fitted and 4 at the
        // largest zoom.
        float fitted = Math.min((float) image.getWidth() / image.getDrawable().getIntrinsicWidth(),
                (float) image.getHeight() / image.getDrawable().getIntrinsicHeight());
        return m[Matrix.MSCALE_X] / fitted;
    }

    private static MotionEvent touch(long down, int action, float... xs) {
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal the array indexes, so the first finger keeps id 0 from DOWN
            // through UP.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // All fingers share y 200, so a pinch is purely horizontal and its span is the x
            // distance between the fingers.
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Sleeping 20 ms advances the uptime clock, so each event is later than the one before it.
        SystemClock.sleep(20);
        // After the event time, the trailing arguments set meta and button state 0, x and y
        // precision 1, and device id, edge flags, source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers from span `from` to span `to` around the view's centre. */
    private static void pinch(View view, float from, float to) {
        float c = view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, c - from / 2));
        // The pointer index shifted into the action marks the second finger (index 1) going down;
        // the first finger stays at its first position.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - from / 2, c + from / 2));
        for (int step = 1; step <= 5; step++) {
            // Five equal steps run from the start span to the end span; for example, 20 to 300
            // moves through 76, 132, 188, 244 and 300.
            float span = from + (to - from) * step / 5;
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2));
        }
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c - to / 2, c + to / 2));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, c - to / 2));
    }

    /** A one-finger swipe to the left across the pager. */
    private void swipeLeft() {
        float w = pager.getWidth();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, w * 0.9f));
        // Drags the finger leftwards in tenths of the width from 80% down toward 10%, a move that
        // pages when paging is allowed.
        for (float x = 0.8f; x > 0.1f; x -= 0.1f) {
            pager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * x));
        }
        pager.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, w * 0.1f));
    }

    @Test
    public void showsEachImageWithItsCounter() {
        PinchZoomActivity viewer = open(URLS, "1");
        TextView counter = viewer.findViewById(R.id.img_page);
        assertEquals("Gallery", ((TextView) viewer.findViewById(R.id.imgtitle)).getText().toString());
        assertEquals("2/3", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        // Pictures arrive asynchronously, so the test waits until all three pages have a drawable
        // before checking their widths.
        await(() -> {
            for (int i = 0; i < 3; i++) {
                if (page(i).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 3; i++) {
            assertEquals("page " + i, 100 + 20 * i, page(i).getDrawable().getIntrinsicWidth());
        }

        // Moving to the last page updates the counter to the position plus one over the total.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        viewer.findViewById(R.id.img_cancel_btn).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void oneImageHasNoCounter() {
        PinchZoomActivity viewer = open("https://app.newsapp.example/img/photo1.png", "0");
        assertEquals(View.GONE, viewer.findViewById(R.id.img_page).getVisibility());
    }

    @Test
    public void zoomedPictureStopsPagingUntilFittedAgain() {
        open(URLS, "1");
        await(() -> page(1).getDrawable() != null);
        TouchImageView image = page(1);
        assertEquals(1f, zoom(image), 0.001f);

        // A sideways pinch from close together zooms; the pager keeps out of it.
        pinch(pager, 20, 300);
        // A pinch dispatched to the pager reaches the picture and zooms it, clearing isFitted; the
        // swipe that follows must leave the pager on page 1.
        assertTrue(zoom(image) > 1.2f);
        assertFalse(TouchImageView.isFitted);
        swipeLeft();
        assertEquals(1, pager.getCurrentItem());

        // Zoom stays within the fitted size and four times it.
        for (int i = 0; i < 4; i++) {
            // Four pinches that each double the span would pass 4x, but zoom is expected to stop
            // at 4x; six halving pinches then return exactly to the fitted size and set isFitted
            // again.
            pinch(image, 150, 300);
        }
        assertEquals(4f, zoom(image), 0.001f);
        for (int i = 0; i < 6; i++) {
            pinch(image, 300, 150);
        }
        assertEquals(1f, zoom(image), 0.001f);
        assertTrue(TouchImageView.isFitted);

        // Once the picture is fitted, the same swipe pages normally to item 2.
        swipeLeft();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void leavingAPageResetsTheFlag() {
        open(URLS, "0");
        // isFitted is static and shared by every TouchImageView, so changing pages must set it
        // back to true, or a zoom left on one page would block paging on the next.
        TouchImageView.isFitted = false;
        pager.setCurrentItem(2, false);
        assertTrue(TouchImageView.isFitted);
    }
}
