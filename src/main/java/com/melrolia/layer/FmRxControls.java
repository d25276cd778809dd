package com.melrolia.layer;

/**
 * Receiver controls of the tuner; FmTransceiver only keeps a field of this type.
 */
public class FmRxControls {
}
