/*
 * Drives FMRadioService end to end through RadioHost. Commands go in as the broadcasts that the
 * system UI toggle, the FQC path and the widget buttons send. Results are read back from the
 * placed widget's images and text, the status answer, the audio manager and the name the tuner
 * reports. mCurrentFre is reset before each test because it is static and outlives the service.
 * tearDown destroys the service, so the tuner and its listener stop between tests.
 */
package com.melrolia.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.mediatek.FMRadio.FMRadioNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FMRadioServiceTest {
    private final RadioHost host = new RadioHost();

    @Before
    public void setUp() {
        // The assertions below expect exactly the two stations this property lists: 98.10 named
        // NEWS FM and 101.50 with no name.
        System.setProperty("fmradio.air", "98.10=NEWS FM,101.50=");
        // Static, so an earlier test's tuning would otherwise leak into this one.
        FMRadioService.mCurrentFre = 8750;
        host.placeWidget();
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("fmradio.air");
    }

    private void toggle(String cmd) {
        // Goes through the broadcast receiver rather than straight to the service, so the
        // receiver's part is covered too.
        host.send(new Intent("com.melrolia.systemui.action.toggle").putExtra("cmd_fm", cmd));
    }

    private void fqc(String cmd, String num) {
        host.send(new Intent(ToggleControlReceiver.FQC_FM_ACTION)
                .putExtra("fqc_fm_command", cmd).putExtra("Seek_num", num));
    }

    private boolean queryAnswer() {
        // The service answers by broadcast, and the last broadcast sent is taken as its answer.
        toggle(ToggleControlReceiver.TC_STATUSOF_FM);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(FMRadioService.FM_STATUS_ACTION, answer.getAction());
        return answer.getBooleanExtra(FMRadioService.EXTRA_FM_ON, false);
    }

    private String tunedName() {
        // Reads the program name straight from the tuner, independent of the widget.
        return new String(FMRadioNative.getPs());
    }

    @Test
    public void toggleTurnsFmOnAndOffAndAnswersQuery() {
        toggle(ToggleControlReceiver.TC_TURNONOFF_FM);
        // The selected power image means on, and 87.50 is the default 8750 from setUp.
        assertEquals("fm_button_power_selected", host.drawable(R.id.widget_power_bt));
        assertEquals("87.50", host.frequency());
        assertTrue(queryAnswer());

        toggle(ToggleControlReceiver.TC_TURNONOFF_FM);
        assertEquals("fm_button_power", host.drawable(R.id.widget_power_bt));
        // Off hides the digits, so frequency() is not read here.
        assertEquals(View.INVISIBLE, host.view(R.id.widget_frqNumSec).getVisibility());
        assertFalse(queryAnswer());
    }

    @Test
    public void fqcCommandsReachTunerAndDigits() {
        fqc(ToggleControlReceiver.FQCFM_NEXT, null);
        // A seek needs FM on, so the service drops this one.
        assertFalse("a seek while off is ignored", host.service().isFmOn());

        fqc(ToggleControlReceiver.FQCFM_ON, null);
        fqc(ToggleControlReceiver.FQCFM_NEXT, null);
        // Seek up from 87.50 reaches the first station.
        assertEquals("98.10", host.frequency());
        assertEquals("NEWS FM", tunedName());
        fqc(ToggleControlReceiver.FQCFM_NEXT, null);
        // Two more seeks: 98.10 to 101.50, then past the top back to 98.10.
        fqc(ToggleControlReceiver.FQCFM_NEXT, null);
        assertEquals("seek up wraps round the band", "98.10", host.frequency());
        fqc(ToggleControlReceiver.FQCFM_FORWARD, null);
        assertEquals("seek down wraps round the band", "101.50", host.frequency());

        fqc(ToggleControlReceiver.FQCFM_TUNE, "98.10");
        assertEquals("98.10", host.frequency());
        assertEquals("NEWS FM", tunedName());

        fqc(ToggleControlReceiver.FQCFM_OFF, null);
        assertEquals("fm_button_power", host.drawable(R.id.widget_power_bt));
        // After power-off the tuner reports no name.
        assertEquals("", tunedName());
    }

    @Test
    public void widgetButtonsStepSeekMuteAndSwitchSpeaker() {
        host.click(R.id.widget_power_bt);
        host.click(R.id.widget_add_bt);
        // One step is 10 units at 100 kHz spacing: 8750 becomes 8760.
        assertEquals("87.60", host.frequency());
        // Two steps down: first back to 8750, then 8740, which is below the band's 8750 and wraps
        // to 10800.
        host.click(R.id.widget_decrease_bt);
        host.click(R.id.widget_decrease_bt);
        assertEquals("a step below the band wraps to its top", "108.00", host.frequency());
        host.click(R.id.widget_next_bt);
        // Seek up from the top of the band wraps to the first station.
        assertEquals("98.10", host.frequency());
        host.click(R.id.widget_pre_bt);
        // Seek down from 98.10 passes the bottom and wraps to 101.50.
        assertEquals("101.50", host.frequency());

        host.click(R.id.widget_mute_bt);
        // The stop image shows while muted and the play image while not.
        assertEquals("fm_widget_button_stop", host.drawable(R.id.widget_mute_bt));
        host.click(R.id.widget_mute_bt);
        assertEquals("fm_widget_button_play", host.drawable(R.id.widget_mute_bt));

        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        host.click(R.id.widget_speaker_bt);
        assertEquals("speaker", host.drawable(R.id.widget_speaker_bt));
        // Checks the actual audio routing as well as the image.
        assertTrue(audio.isSpeakerphoneOn());
        host.click(R.id.widget_speaker_bt);
        assertEquals("headset", host.drawable(R.id.widget_speaker_bt));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void serviceUpdatesKeepWidgetButtonsAndStateOnAHostThatRebuildsIt() {
        // Makes every widget update rebuild the views from scratch, so each update the service
        // sends must carry the buttons and the full state by itself.
        shadowOf(AppWidgetManager.getInstance(host.app)).setAlwaysRecreateViewsDuringUpdate(true);
        host.click(R.id.widget_power_bt);
        host.click(R.id.widget_mute_bt);
        assertEquals("fm_widget_button_stop", host.drawable(R.id.widget_mute_bt));
        assertEquals("87.50", host.frequency());
        // This click works only if the rebuilt widget still has its power button's intent.
        host.click(R.id.widget_power_bt);
        assertFalse(host.service().isFmOn());
    }

    @Test
    public void onOffChangeShowsTheTunedFrequency() {
        toggle(ToggleControlReceiver.TC_TURNONOFF_FM);
        // Set behind the service's back, to show that the on/off redraw reads the current
        // frequency.
        FMRadioService.mCurrentFre = 10150;
        FMRadioWidget.getInstance().notifyChange(host.service(), "widget_OnOffChange");
        assertEquals("101.50", host.frequency());
    }

    @Test
    public void placingWidgetWhileServiceRunsRedrawsIt() {
        toggle(ToggleControlReceiver.TC_TURNONOFF_FM);
        fqc(ToggleControlReceiver.FQCFM_TUNE, "101.50");
        // A second widget starts from its layout, and RadioHost now reads this new one.
        host.placeWidget();
        assertEquals("fm_button_power_selected", host.drawable(R.id.widget_power_bt));
        assertEquals("101.50", host.frequency());
    }

    @Test
    public void rdsNameOnAirReachesWidgetText() throws InterruptedException {
        toggle(ToggleControlReceiver.TC_TURNONOFF_FM);
        fqc(ToggleControlReceiver.FQCFM_TUNE, "98.10");
        // RDS comes from the listener's thread, so the test keeps running the looper until the
        // text shows.
        assertEquals("NEWS FM", host.waitForRds("NEWS FM"));
        fqc(ToggleControlReceiver.FQCFM_TUNE, "101.50");
        assertEquals("a station without a name shows the app name", "FM Radio",
                host.waitForRds("FM Radio"));
    }
}
