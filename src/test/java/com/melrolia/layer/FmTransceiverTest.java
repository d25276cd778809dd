/*
 * Checks that disable closes the device even when mIsPowerUp is false, so a later enable can open
 * and power up the chip again. FMRadioNative keeps chip state in static fields, so the test powers
 * it down directly.
 */
package com.melrolia.layer;

import static org.junit.Assert.assertTrue;

import com.mediatek.FMRadio.FMRadioNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmTransceiverTest {

    @Test
    public void disableClosesADeviceThatDidNotPowerUpSoEnablePowersItUp() {
        FmTransceiver transceiver = new FmTransceiver();
        assertTrue(transceiver.enable(null, FmTransceiver.FM_RX));
        FMRadioNative.powerdown(0);
        transceiver.mIsPowerUp = false; // as when power-up failed
        assertTrue(transceiver.disable());
        assertTrue(transceiver.enable(null, FmTransceiver.FM_RX));
        // tune succeeds only while powered up.
        assertTrue("the chip is powered up and tunes", FMRadioNative.tune(98.1f));
        assertTrue(transceiver.disable());
    }
}
