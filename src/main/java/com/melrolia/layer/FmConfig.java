/*
 * Holds the tuner's settings as given at construction and checks whether a set is usable.
 * fmConfigure requires an ordered band, 100 or 50 kHz spacing, 75 or 50 de-emphasis, and an RDS
 * standard within FmTransceiver's RBDS-to-NONE range.
 */
package com.melrolia.layer;

/**
 * The tuner's operating parameters: band limits in kHz, channel spacing, de-emphasis and RDS
 * standard, each given with FmTransceiver's constants.
 */
public class FmConfig {
    private final int mEmphasis;
    private final int mChSpacing;
    private final int mRdsStd;
    private final int mLowerLimit;
    private final int mUpperLimit;

    public FmConfig(int emphasis, int chSpacing, int rdsStd, int lowerLimit, int upperLimit) {
        mEmphasis = emphasis;
        mChSpacing = chSpacing;
        mRdsStd = rdsStd;
        mLowerLimit = lowerLimit;
        mUpperLimit = upperLimit;
    }

    public int getLowerLimit() {
        return mLowerLimit;
    }

    public int getUpperLimit() {
        return mUpperLimit;
    }

    public int getChSpacing() {
        return mChSpacing;
    }

    /**
     * Accepts settings the chip can take: an ordered band and known spacing, emphasis and RDS
     * values.
     */
    public static boolean fmConfigure(int fd, FmConfig config) {
        // The band check is strict, so equal limits fail. The RDS check is a range, so it relies
        // on the order of FmTransceiver's RDS constants between RBDS and NONE.
        return config.mLowerLimit < config.mUpperLimit
                && (config.mChSpacing == FmTransceiver.FM_CHSPACE_100_KHZ
                        || config.mChSpacing == FmTransceiver.FM_CHSPACE_50_KHZ)
                && (config.mEmphasis == FmTransceiver.FM_DE_EMP75
                        || config.mEmphasis == FmTransceiver.FM_DE_EMP50)
                && config.mRdsStd >= FmTransceiver.FM_RDS_STD_RBDS
                && config.mRdsStd <= FmTransceiver.FM_RDS_STD_NONE;
    }
}
