/*
 * Polls the tuner for RDS events on a background thread and passes each new program service name
 * or radio text to the callbacks, decoded as UTF-8. startListner stops any earlier thread first,
 * so one instance runs at most one poller. stopListener interrupts it, and the thread ends at its
 * next sleep or loop check.
 */
package com.melrolia.layer;

import com.mediatek.FMRadio.FMRadioNative;

import java.nio.charset.StandardCharsets;

/**
 * Reads the tuner's RDS events on a thread of its own and hands them to the callbacks.
 */
public class FmRxEventListner {
    private static final String TAG = "FmRxEventListner";
    /**
     * Pause between readRds calls, so the tuner is read at most about ten times a second.
     */
    private static final long POLL_MS = 100;
    private Thread mThread;

    public void startListner(final int fd, final FmRxEvCallbacks cb) {
        stopListener();
        mThread = new Thread(TAG) {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    short events = FMRadioNative.readRds();
                    // events is a bit mask: a name and a text can arrive in one read, and both are
                    // handled.
                    if ((events & FMRadioNative.RDS_EVENT_PROGRAMNAME) != 0) {
                        cb.FmRxEvRdsPsInfo(new String(FMRadioNative.getPs(), StandardCharsets.UTF_8));
                    }
                    if ((events & FMRadioNative.RDS_EVENT_LAST_RADIOTEXT) != 0) {
                        cb.FmRxEvRdsRtInfo(new String(FMRadioNative.getLRText(), StandardCharsets.UTF_8));
                    }
                    try {
                        sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep clears the interrupted flag, so the loop check
                        // would not see it; returning here ends the thread.
                        return;
                    }
                }
            }
        };
        mThread.start();
    }

    public void stopListener() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
