/*
 * Draws AutoScrollTextView and ProgressView onto RecordingCanvas, which paints nothing and only
 * notes the x of the last drawText and the width of the last drawPatch. The tests step the main
 * looper by hand to check scrolling and animation. scrolling lays a view out 293 pixels wide
 * before calling init with the window manager, so the test text is either narrower or wider than
 * that width.
 */
package com.melrolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps where the last text was drawn and how wide the last nine-patch was. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each field holds only the last call's value, and other draw calls go to Canvas
         * unchanged.
         */
        float textX;
        int patchWidth;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            textX = x;
        }

        @Override
        public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
            patchWidth = dst.width();
        }
    }

    private AutoScrollTextView scrolling(String text) {
        AutoScrollTextView view = new AutoScrollTextView(app);
        view.setText(text);
        view.layout(0, 0, 293, 40);
        view.init((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        return view;
    }

    @Test
    public void textThatFitsIsCentredAndProjectIdPicksColour() {
        AutoScrollTextView view = scrolling("NEWS FM");
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        // Centred text starts at half the spare width: 293 minus the truncated text width, halved
        // with int division.
        assertEquals((293 - (int) view.getPaint().measureText("NEWS FM")) / 2, canvas.textX, 0);
        assertEquals(Color.BLACK, view.getPaint().getColor());

        // Before getProjectIdFromXml the text is black, and after it the same view draws white.
        view.getProjectIdFromXml();
        view.onDraw(canvas);
        assertEquals(Color.WHITE, view.getPaint().getColor());
    }

    @Test
    public void widerTextMovesBetweenDrawsAndStopsScrollingWhenStopped() {
        StringBuilder text = new StringBuilder();
        // Over 300 characters make the text far wider than the 293-pixel view.
        while (text.length() < 300) {
            text.append("Radio text that is far wider than the view ");
        }
        AutoScrollTextView view = scrolling(text.toString());
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        float first = canvas.textX;
        view.onDraw(canvas);
        // Even before startScroll, each draw of wide text moves it 4 pixels left.
        assertEquals(first - 4, canvas.textX, 0.001);

        view.startScroll();
        view.onDraw(canvas);
        assertTrue("a started scroll asks for its next frame",
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        view.stopScroll();
        // Idling runs any frame still queued from before stopScroll, so the next draw alone
        // decides whether a task is scheduled; zero means none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.onDraw(canvas);
        assertEquals("a stopped scroll asks for none", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private int drawnWidth(ProgressView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas.patchWidth;
    }

    @Test
    public void progressShapeWidthChangesWhileItAnimatesAndStopsWithIt() {
        ProgressView view = new ProgressView(app, null);
        view.startProgress();
        // runOneTask runs only the first queued step, where the shape is 1 pixel wide.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("the animation starts at width 1", 1, drawnWidth(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(drawnWidth(view) > 1);

        view.startProgress();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Stopping after one step puts the width back to 1, and further looper time leaves it
        // there.
        view.stopAnim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, drawnWidth(view));

        // Two starts and one stop: if the first animation kept running, idling would widen the
        // shape past 1.
        view.updateAnim();
        view.updateAnim();
        view.stopAnim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("a second start replaces the first animation", 1, drawnWidth(view));
    }
}
