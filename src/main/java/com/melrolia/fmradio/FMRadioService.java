/*
 * Runs the FM tuner as a started service. onStartCommand matches each start intent from the toggle
 * receiver, the FQC commands or the widget buttons. It then turns the tuner on or off, answers a
 * status query, seeks, tunes, steps, mutes or switches the speaker. The static mCurrentFre holds
 * the tuned frequency and is shared with FMSharePreference, which sets it from the saved station.
 * mMenuStatus holds mute and speaker and is saved after each change. Every change is pushed to
 * FMRadioWidget through notifyWidget. RDS values from the tuner's listener are posted to the main
 * thread before the widget redraws.
 */
package com.melrolia.fmradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mediatek.FMRadio.FMRadioNative;
import com.melrolia.layer.FmConfig;
import com.melrolia.layer.FmRxEvCallbacks;
import com.melrolia.layer.FmTransceiver;

/**
 * Runs the radio: powers the tuner through the layer, carries out the commands that the receivers
 * and the widget send, keeps the tuned frequency and the menu status, and shows every change on the
 * widget.
 */
public class FMRadioService extends Service implements FmRxEvCallbacks {
    private static final String TAG = "FMRadioService";
    /** The answer to QUERY_FM_ACTION: EXTRA_FM_ON tells whether FM is on. */
    public static final String FM_STATUS_ACTION = "com.melrolia.fmradio.status";
    public static final String EXTRA_FM_ON = "fm_on";
    /**
     * The service registers mCommandReceiver for this action in onCreate. Only a command extra
     * equal to FMRadioWidget.CMDFMWIDGETUPDATE does anything.
     */
    private static final String SERVICE_COMMAND_ACTION = "com.melrolia.fmradio.fmservicecommand";
    /**
     * Prefix of the widget's button actions; onStartCommand appends turnonoff, next, previous,
     * add, decrease, mute or speaker to it.
     */
    private static final String WIDGET_ACTION = "com.melrolia.fmradio.widget.";
    /**
     * Mode passed to mTransceiver.enable together with sFmConfig.
     */
    private static final int FM_RX = 1;

    /** The tuned frequency in 10 kHz units: 9810 is 98.10 MHz. */
    public static int mCurrentFre = 8750;
    /** The tuner's settings: band limits in kHz, channel spacing, de-emphasis, RDS standard. */
    static FmConfig sFmConfig = new FmConfig(FmTransceiver.FM_DE_EMP50,
            FmTransceiver.FM_CHSPACE_100_KHZ, FmTransceiver.FM_RDS_STD_RDS, 87500, 108000);

    /**
     * Owns the tuner for the service's life: turnOn enables and configures it, and turnOff
     * disables it.
     */
    private final FmTransceiver mTransceiver = new FmTransceiver();
    /**
     * RDS callbacks may come from the listener's own thread, so widget redraws for them are posted
     * through this main-thread handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FMSharePreference mPreference;
    private FMSharePreference.MenuStatus mMenuStatus;
    /**
     * True only after turnOn's whole chain succeeds; while it is false, commands other than power
     * and query are dropped.
     */
    private boolean mFmOn = false;
    /**
     * Written by the RDS callbacks and read through the getters on another thread, hence volatile;
     * turnOff resets both to empty.
     */
    private volatile String mProgramService = "";
    private volatile String mRadioText = "";

    /** One channel step in 10 kHz units: 10 for 100 kHz spacing, 5 for 50 kHz. */
    static int getFMExactMultiple() {
        // Example: 100 kHz spacing gives 10, so one step from 8750 reaches 8760, shown as 87.60.
        // Any spacing other than 50 kHz counts as 10.
        return sFmConfig.getChSpacing() == FmTransceiver.FM_CHSPACE_50_KHZ ? 5 : 10;
    }

    public boolean isFmOn() {
        return mFmOn;
    }

    /** The tuned frequency in kHz. */
    public int getTunedFrequency() {
        // Converts 10 kHz units to kHz: 8750 becomes 87500, the unit that setStation,
        // saveCurrentFre and the band limits use.
        return mCurrentFre * 10;
    }

    /**
     * Valid only after onCreate has loaded mMenuStatus.
     */
    public boolean getSpeakerStatus() {
        return mMenuStatus.getIsSpeakerOn();
    }

    public boolean isMuted() {
        return mMenuStatus.getIsMute();
    }

    public String getRadioText() {
        return mRadioText;
    }

    public String getProgramService() {
        return mProgramService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: everything reaches the service as start intents or the command broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPreference = new FMSharePreference(this);
        // Loads the saved station, which also sets mCurrentFre, before any turnOn reads it.
        mPreference.getInitStatinInfo();
        mMenuStatus = mPreference.loadMenuStatusData();
        // Registered here and unregistered first thing in onDestroy, so the receiver lives exactly
        // as long as the service.
        registerReceiver(mCommandReceiver, new IntentFilter(SERVICE_COMMAND_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        // Releases the tuner and its RDS client if the service is destroyed while on.
        if (mFmOn) {
            turnOff();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives an empty action, which matches no branch below.
        String action = intent == null ? "" : intent.getAction();
        DBLog.d(TAG, "onStartCommand " + action);
        // Power and query come first and work whether FM is on or off. Every branch after the
        // !mFmOn check needs the tuner on.
        if (ToggleControlReceiver.TURNONOFF_ACTION.equals(action)
                || (WIDGET_ACTION + "turnonoff").equals(action)) {
            if (mFmOn) {
                turnOff();
            } else {
                turnOn();
            }
        } else if (ToggleControlReceiver.FQC_TURNON_ACTION.equals(action)) {
            if (!mFmOn) {
                turnOn();
            }
        } else if (ToggleControlReceiver.FQC_TURNOFF_ACTION.equals(action)) {
            if (mFmOn) {
                turnOff();
            }
        } else if (ToggleControlReceiver.QUERY_FM_ACTION.equals(action)) {
            // Answers by broadcast, since the service cannot be bound.
            sendBroadcast(new Intent(FM_STATUS_ACTION).putExtra(EXTRA_FM_ON, mFmOn));
        } else if (!mFmOn) {
            DBLog.d(TAG, "FM is off, ignored " + action);
        } else if (ToggleControlReceiver.SEEK_ACTION.equals(action)) {
            // SEEK_CMD true seeks up, and a missing extra also counts as up.
            seek(intent.getBooleanExtra(ToggleControlReceiver.SEEK_CMD, true));
        } else if ((WIDGET_ACTION + "next").equals(action)) {
            seek(true);
        } else if ((WIDGET_ACTION + "previous").equals(action)) {
            seek(false);
        } else if (ToggleControlReceiver.TUNE_ACTION.equals(action)) {
            // Seek_num is frequency text such as "98.10". Times 100 and rounded, it becomes 9810
            // in 10 kHz units; rounding keeps a double like 98.09999 from turning into 9809.
            tune((int) Math.round(100 * StationInfo.formatStringFrequencyToDouble(
                    intent.getStringExtra("Seek_num"))));
        } else if ((WIDGET_ACTION + "add").equals(action)) {
            step(1);
        } else if ((WIDGET_ACTION + "decrease").equals(action)) {
            step(-1);
        } else if ((WIDGET_ACTION + "mute").equals(action)) {
            // Flips the flag first and then applies the new value to the chip. Saving it lets the
            // next turnOn restore it.
            mMenuStatus.setMute(!isMuted());
            FMRadioNative.setmute(isMuted());
            mPreference.saveMenuStatus(mMenuStatus);
            notifyWidget("widget_muteChange");
        } else if ((WIDGET_ACTION + "speaker").equals(action)) {
            // Flips the flag, then routes audio by the new value and saves it for the next turnOn.
            mMenuStatus.setSpeakerOn(!getSpeakerStatus());
            routeAudio();
            mPreference.saveMenuStatus(mMenuStatus);
            notifyWidget("widget_speakerChange");
        }
        // Not sticky: the system does not recreate the service by itself after killing it, and the
        // next command starts it anew.
        return START_NOT_STICKY;
    }

    private void turnOn() {
        // Tells the widget a power-up has begun before the chain below runs.
        notifyWidget("widget_start_turnOnfm");
        // A short-circuit chain: enable, configure, tune to the saved frequency, then register
        // this service for RDS events. The first false skips the rest and leaves mFmOn false.
        mFmOn = mTransceiver.enable(sFmConfig, FM_RX) && mTransceiver.configure(sFmConfig)
                && mTransceiver.setStation(getTunedFrequency())
                && mTransceiver.registerClient(this);
        if (mFmOn) {
            // Applies the saved mute and speaker state to the newly enabled tuner.
            FMRadioNative.setmute(isMuted());
            routeAudio();
        } else {
            DBLog.e(TAG, "turning FM on failed");
            // Disables whatever part of the chain did succeed, so a failed start does not leave
            // the tuner enabled.
            mTransceiver.disable();
        }
        // Redraws either way, so after a failure the widget shows off.
        updateWidget();
    }

    private void turnOff() {
        // Unregisters the RDS client before disabling, the reverse of turnOn's order.
        mTransceiver.unregisterClient();
        mTransceiver.disable();
        mFmOn = false;
        // Cleared so old RDS values are not shown at the next power-up before new events arrive.
        mProgramService = "";
        mRadioText = "";
        notifyWidget("widget_OnOffChange");
    }

    private void routeAudio() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(getSpeakerStatus());
    }

    private void seek(boolean up) {
        // FMRadioNative.seek works in MHz: 8750 is passed as 87.5f, and a result of 98.1f becomes
        // 9810 after times 100 and rounding. The result is taken as the new frequency without the
        // setStation call that tune makes.
        mCurrentFre = Math.round(100 * FMRadioNative.seek(mCurrentFre / 100f, up));
        frequencyChanged();
    }

    /** Moves by channels steps, wrapping round the band. */
    private void step(int channels) {
        // The band limits are in kHz, so 87500 and 108000 become 8750 and 10800 in 10 kHz units.
        int lower = sFmConfig.getLowerLimit() / 10;
        int upper = sFmConfig.getUpperLimit() / 10;
        int fre = mCurrentFre + channels * getFMExactMultiple();
        // Passing either end jumps to the other end, not by the overshoot: 8750 minus a step of 10
        // is 8740, below 8750, so it tunes to 10800.
        tune(fre > upper ? lower : fre < lower ? upper : fre);
    }

    private void tune(int fre) {
        // mCurrentFre changes only when the tuner accepts the station, so a refused tune keeps the
        // old frequency.
        if (mTransceiver.setStation(fre * 10)) {
            mCurrentFre = fre;
            frequencyChanged();
        }
    }

    private void frequencyChanged() {
        // Saves in kHz, as getTunedFrequency gives it.
        mPreference.saveCurrentFre(getTunedFrequency());
        notifyWidget("widget_freChange");
    }

    /** Redraws the whole widget from the service's state. */
    private void updateWidget() {
        // The on/off change always goes first. Frequency, mute and RDS follow only while on.
        notifyWidget("widget_OnOffChange");
        if (mFmOn) {
            notifyWidget("widget_freChange");
            notifyWidget("widget_muteChange");
            notifyWidget("widget_rdsChange");
        }
    }

    private void notifyWidget(String what) {
        FMRadioWidget.getInstance().notifyChange(this, what);
    }

    /**
     * One shared Runnable serves both RDS events. Each run redraws from the current volatile
     * fields, so it shows the latest name and text whichever event posted it.
     */
    private final Runnable mRdsChanged = new Runnable() {
        @Override
        public void run() {
            notifyWidget("widget_rdsChange");
        }
    };

    @Override
    public void FmRxEvRdsPsInfo(String programService) {
        // Called from the listener's thread: it only stores the value and leaves the widget work
        // to the main thread.
        mProgramService = programService;
        mHandler.post(mRdsChanged);
    }

    @Override
    public void FmRxEvRdsRtInfo(String radioText) {
        mRadioText = radioText;
        mHandler.post(mRdsChanged);
    }

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the widget's update command, by redrawing everything from the current
            // state.
            if (FMRadioWidget.CMDFMWIDGETUPDATE.equals(intent.getStringExtra("command"))) {
                updateWidget();
            }
        }
    };
}
