/*
 * Checks that StationInfo's frequency conversions drop the digits below the channel spacing read
 * from FMRadioService.sFmConfig, and that isValidFileName rejects null, empty, over-long and
 * dot-leading names and names with separators or control characters. The 50 kHz test swaps that
 * shared static config and restores the old one in finally, so later tests still see the spacing
 * the first test expects.
 */
package com.melrolia.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrolia.layer.FmConfig;
import com.melrolia.layer.FmTransceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

    @Test
    public void lastDigitIsZeroAtHundredKilohertzSpacing() {
        // 98.17 becomes 98.10, not 98.20: the hundredths digit is cut to zero, never rounded up.
        assertEquals("98.10", StationInfo.formatDoubleFreqToStr(98.17));
        assertEquals("98.10", StationInfo.formatIntFrequencyToString(9817));
        // The int forms count in 10 kHz units, so 9817 is 98.17 MHz and becomes 9810.
        assertEquals(9810, StationInfo.formatStringFrequencyToInt("9817"));
        assertEquals(98.1, StationInfo.formatStringFrequencyToDouble("98.17"), 0);
        assertEquals(98.1, StationInfo.formatDoubleFrequencyToDouble(98.17), 0);
    }

    @Test
    public void lastDigitIsRoundedDownToZeroOrFiveAtFiftyKilohertzSpacing() {
        FmConfig hundred = FMRadioService.sFmConfig;
        FMRadioService.sFmConfig = new FmConfig(FmTransceiver.FM_DE_EMP50,
                FmTransceiver.FM_CHSPACE_50_KHZ, FmTransceiver.FM_RDS_STD_RDS, 87500, 108000);
        try {
            // At 50 kHz the last digit falls to 5 or 0: 98.17 gives 98.15, 9813 gives 9810 and
            // 9819 gives 9815.
            assertEquals("98.15", StationInfo.formatDoubleFreqToStr(98.17));
            assertEquals("98.10", StationInfo.formatIntFrequencyToString(9813));
            assertEquals(9815, StationInfo.formatStringFrequencyToInt("9819"));
            assertEquals(98.15, StationInfo.formatStringFrequencyToDouble("98.15"), 0);
            assertEquals(101.5, StationInfo.formatDoubleFrequencyToDouble(101.54), 0);
        } finally {
            FMRadioService.sFmConfig = hundred;
        }
    }

    @Test
    public void fileNamesAreChecked() {
        assertTrue(StationInfo.isValidFileName("Morning news 2"));
        assertFalse(StationInfo.isValidFileName(null));
        assertFalse(StationInfo.isValidFileName(""));
        // A name of 256 characters is too long.
        assertFalse(StationInfo.isValidFileName(new String(new char[256]).replace('\0', 'a')));
        assertFalse(StationInfo.isValidFileName(".hidden"));
        assertFalse(StationInfo.isValidFileName("a/b"));
        assertFalse(StationInfo.isValidFileName("a:b"));
        assertFalse(StationInfo.isValidFileName("a\tb"));
    }
}
