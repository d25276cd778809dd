/*
 * Checks that parsing an empty input fails and leaves no parameters, and that FMConfig.isSupport
 * still answers true for FMRadio-Record with false passed as its second argument.
 */
package com.melrolia.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrolia.parsexml.CDAParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMConfigTest {

    @Test
    public void withoutVendorSettingsNothingIsParsedAndIsSupportStillAnswers() {
        CDAParser parser = new CDAParser();
        assertFalse(parser.parseCDAData(""));
        assertTrue(parser.getParamData().isEmpty());
        assertTrue(FMConfig.isSupport("FMRadio-Record", false));
    }
}
