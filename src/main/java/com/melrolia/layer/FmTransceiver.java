package com.melrolia.layer;

import com.melrolia.fmradio.DBLog;
import com.melrolia.fmradio.FMRadioService;
import com.mediatek.FMRadio.FMRadioNative;

/**
 * Keeps device open and power-up state apart, so enable opens then powers up and disable powers
 * down then closes, each step only when the one before succeeded.
 */
public class FmTransceiver {

    private static final String TAG = "FMRadiolayer";

    private boolean mIsDeviceOpen = false;//Use to record if device is open
    protected boolean mIsPowerUp = false;//Use to record if device power up.
     /*Interface APIs*/
    protected FmRxRdsData mRdsData;
    protected FmRxControls mControl;
    protected FmRxEventListner mRxEvents = new FmRxEventListner();
    protected static final int FM_RX = 1;
    protected static int sFd;

    public static final int FM_DE_EMP75 = 0;
    public static final int FM_DE_EMP50 = 1;

    public static final int FM_CHSPACE_100_KHZ = 1;
    public static final int FM_CHSPACE_50_KHZ = 2;
   
    public static final int FM_RDS_STD_RBDS = 0;
    public static final int FM_RDS_STD_RDS = 1;
    public static final int FM_RDS_STD_NONE = 2;


    /* Registration APIs */
    /**
     * Registers the callback listener for Native (C) layer Event
     * notifications.
     * @param callback
     *        pointer to the FmRxEvCallbacks.
     * @return true if successful otherwise false
     */
    public boolean registerClient(FmRxEvCallbacks callback) {
        boolean bReturnStatus = false;

        if (null != callback) {
            // Every listener is started on the shared static sFd. A null callback starts nothing
            // and returns false.
            mRxEvents.startListner(sFd, callback);
            bReturnStatus = true;
        } else {
            DBLog.d(TAG, "Null, do nothing");
        }
        return bReturnStatus;
    }
 
    public boolean unregisterClient() {
        mRxEvents.stopListener();
        return true;
    }
    /**
     * An already open device returns true without a power-up attempt. If power-up fails the device
     * stays open until disable and false is returned.
     */
    public boolean enable(FmConfig configSettings, int device) {
        /* Enable FM Driver if not already done */
        boolean bRet = true;
        if (mIsDeviceOpen) {
            DBLog.i(TAG, "Error: device is already open.");
        } else {
            bRet = FMRadioNative.opendev();
            if (bRet) {
                DBLog.i(TAG, "opendev success");
                mIsDeviceOpen = true;
                if (mIsPowerUp) {
                    DBLog.i(TAG, "Error: device is already power up.");
                } else {
                    DBLog.i(TAG, " power up FMRadioService.mCurrentFre = " + FMRadioService.mCurrentFre);
                    bRet = FMRadioNative.powerup(100.0f);
                    if (bRet) {
                        mIsPowerUp = true;
                    } else {
                        DBLog.i(TAG, "Error: device power up failed.");
                    }

                }
            } else {
                DBLog.i(TAG, "Error: opendev failed.");
            }

        }
        return bRet;
    }


    public boolean setStation(int frequencyKHz) {
        return FMRadioNative.tune(frequencyKHz / 1000.0f);
    }

    /**
     * Powers down and closes the FM Device.
     * @return true if successful otherwise false
     */
    public boolean disable() {
        boolean bRet = false;
        if (mIsDeviceOpen) {
            DBLog.i(TAG, "disable() mIsDeviceOpen == ture.");
            if (mIsPowerUp) {
                DBLog.i(TAG, "disable() call powerdown .");
                // Power down comes first; closedev is tried only after it succeeds. A failed close
                // leaves the device open but marked powered down.
                bRet = FMRadioNative.powerdown(0);
                if (bRet) {                  
                    mIsPowerUp = false;
                    DBLog.i(TAG, "disable() call close dev .");
                    bRet = FMRadioNative.closedev();
                    if (bRet) {
                        mIsDeviceOpen = false;
                    } else {
                        DBLog.i(TAG, "closeDev () fail");
                    }
                } else {
                    DBLog.i(TAG, "disable() call powerdown fail");
                }
            } else {
                // Power-up failed or never happened, so only the device is closed.
                bRet = FMRadioNative.closedev();
                mIsDeviceOpen = !bRet;
            }
        } else {
            // A device that was never opened counts as already disabled.
            bRet = true;
        }
        return bRet;
    }


    /**
     * Reconfigure radio's operating parameters. After initial configuration,
     * may be called to change configurable parameters of the radio.
     * @param configSettings
     *        structure containing parameters to set the FM chip
     * @return true if successful otherwise false
     */
    public boolean configure(FmConfig configSettings) {
        DBLog.d(TAG,"fmConfigure");
        return FmConfig.fmConfigure(sFd, configSettings);
    }
}
