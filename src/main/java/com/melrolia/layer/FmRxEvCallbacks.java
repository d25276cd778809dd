package com.melrolia.layer;

/**
 * Receives the events that FmRxEventListner reads from the tuner.
 */
public interface FmRxEvCallbacks {
    /** The RDS program service name changed; "" when the station sends none. */
    void FmRxEvRdsPsInfo(String programService);

    /** The RDS radio text changed; "" when the station sends none. */
    void FmRxEvRdsRtInfo(String radioText);
}
