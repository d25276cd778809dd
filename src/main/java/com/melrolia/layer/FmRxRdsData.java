package com.melrolia.layer;

/**
 * RDS settings of the tuner; FmTransceiver only keeps a field of this type.
 */
public class FmRxRdsData {
}
