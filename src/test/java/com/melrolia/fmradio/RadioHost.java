/*
 * Plays the system's part for the tests. It places the widget, sends broadcasts, runs the main
 * looper and hands each service start to one FMRadioService built on first use. It then reads the
 * latest widget's images and text back. Every action ends in run(), so broadcasts, service
 * commands and posted redraws are all applied before the caller checks anything. RDS comes from a
 * tuner thread, so idleFor and waitForRds sleep real time before running the looper.
 */
package com.melrolia.fmradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's host under Robolectric: places the widget with the host's AppWidgetManager, delivers
 * broadcasts, hands each started intent to the one FMRadioService, and reads what the widget shows.
 * Run as a program it starts the app: it places the widget, sends the system UI's toggle and
 * prints the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioHost {
    /**
     * The digit views from left to right; frequency() reads the visible ones.
     */
    private static final int[] DIGITS = {R.id.widget_frqNumFirest, R.id.widget_frqNumSec,
        R.id.widget_frqNumTh, R.id.widget_frqNumFour, R.id.widget_frqNumFive};
    final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FMRadioService> mService;
    /**
     * Only the widget placed last is read, because placing another one replaces this id.
     */
    private int mWidgetId;

    public static void main(String[] args) {
        // Runs the start test under its runner; the exit code is 0 on success and 1 otherwise.
        Result result = JUnitCore.runClasses(RadioHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        placeWidget();
        send(new Intent("com.melrolia.systemui.action.toggle")
                .putExtra("cmd_fm", ToggleControlReceiver.TC_TURNONOFF_FM));
        // Gives the tuner's RDS thread half a second to report before printing.
        idleFor(500);
        System.out.println("power: " + (drawable(R.id.widget_power_bt).endsWith("selected") ? "on" : "off"));
        System.out.println("frequency: " + frequency() + " MHz");
        System.out.println("rds: " + text(R.id.widget_rds_textview));
        stop();
    }

    /** Sends a broadcast and runs what it starts. */
    void send(Intent intent) {
        // The broadcast is only queued here; run() delivers it along with the service starts it
        // causes.
        app.sendBroadcast(intent);
        run();
    }

    /** Runs the main looper and hands every started service intent to FMRadioService. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every queued service start in order.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // One instance for all starts, created on the first one, as the system keeps one
            // running service.
            if (mService == null) {
                mService = Robolectric.buildService(FMRadioService.class).create();
            }
            // The looper runs after each command, so the widget updates it posts are applied
            // before the next command.
            mService.withIntent(started).startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    FMRadioService service() {
        return mService.get();
    }

    void placeWidget() {
        mWidgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(FMRadioWidget.class, R.layout.fm_widget);
        run();
    }

    /** Clicks a widget button through its PendingIntent. */
    void click(int id) {
        // The click only queues its intent; run() delivers it.
        view(id).performClick();
        run();
    }

    View view(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(mWidgetId).findViewById(id);
    }

    /** The entry name of the image a widget view shows, "" for none. */
    String drawable(int id) {
        ImageView image = (ImageView) view(id);
        // The entry name of the resource the drawable was made from, such as fm_button_power.
        return image.getDrawable() == null ? ""
                : app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The frequency the widget's visible digits show, such as "98.10". */
    String frequency() {
        StringBuilder shown = new StringBuilder();
        for (int id : DIGITS) {
            if (view(id).getVisibility() == View.VISIBLE) {
                String image = drawable(id);
                // Each digit image's name ends in its digit, so the last character is the digit
                // shown.
                shown.append(image.charAt(image.length() - 1));
            }
        }
        // Puts the point before the last two digits: 9810 gives 98.10 and 10800 gives 108.00. With
        // fewer than two visible digits, insert throws.
        return shown.insert(shown.length() - 2, '.').toString();
    }

    /** Runs the main looper until the widget's RDS text is expected, for at most five seconds. */
    String waitForRds(String expected) throws InterruptedException {
        // 100 rounds of 50 ms cap the wait at about five seconds. On timeout it returns whatever
        // shows, so the caller's assertEquals fails.
        for (int i = 0; i < 100 && !text(R.id.widget_rds_textview).equals(expected); i++) {
            idleFor(50);
        }
        return text(R.id.widget_rds_textview);
    }

    /** Lets the tuner's event thread run for a while, then runs what it posted. */
    void idleFor(long millis) throws InterruptedException {
        // A real sleep, because the listener thread runs outside the paused looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the service as the system does when the app goes away. */
    void stop() {
        if (mService != null) {
            mService.destroy();
        }
    }
}
