/*
 * Stand-in for the FM tuner chip's native interface: no device is here, so this keeps the chip's
 * state in memory. The stations on the air come from the system property "fmradio.air", for
 * example "98.10=NEWS FM,101.50=ROCK" (none when unset); a station without a name is "98.10=".
 */
package com.mediatek.FMRadio;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class FMRadioNative {
    /** RDS event bits returned by readRds. */
    public static final short RDS_EVENT_PROGRAMNAME = 0x0008;
    public static final short RDS_EVENT_LAST_RADIOTEXT = 0x0040;

    private static boolean sOpen;
    private static boolean sPowerUp;
    private static int sTuned; // 10 kHz units
    private static volatile boolean sRdsPending;

    public static synchronized boolean opendev() {
        sOpen = true;
        return true;
    }

    public static synchronized boolean closedev() {
        sOpen = false;
        return true;
    }

    public static synchronized boolean powerup(float frequency) {
        sPowerUp = sOpen;
        return sPowerUp && tune(frequency);
    }

    public static synchronized boolean powerdown(int type) {
        sPowerUp = false;
        return true;
    }

    public static synchronized boolean tune(float frequency) {
        if (!sPowerUp) {
            return false;
        }
        sTuned = Math.round(frequency * 100);
        sRdsPending = true;
        return true;
    }

    /** Tunes to the next station on the air in the given direction, wrapping round the band. */
    public static synchronized float seek(float frequency, boolean isUp) {
        TreeMap<Integer, String> air = stations();
        int from = Math.round(frequency * 100);
        Integer next = isUp ? air.higherKey(from) : air.lowerKey(from);
        if (next == null && !air.isEmpty()) {
            next = isUp ? air.firstKey() : air.lastKey();
        }
        float found = next == null ? frequency : next / 100f;
        tune(found);
        return found;
    }

    /**
     * The mute flag is ignored and no mute state is kept in this stub, whereas the native call
     * mutes or unmutes the audio.
     */
    public static synchronized boolean setmute(boolean mute) {
        return sPowerUp;
    }

    /** Reports a new program service name and radio text once after each tune. */
    public static short readRds() {
        if (sRdsPending) {
            sRdsPending = false;
            return (short) (RDS_EVENT_PROGRAMNAME | RDS_EVENT_LAST_RADIOTEXT);
        }
        return 0;
    }

    public static synchronized byte[] getPs() {
        String name = sPowerUp ? stations().get(sTuned) : null;
        return (name == null ? "" : name).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Radio text here is the same bytes as the program service name from getPs, whereas the native
     * call returns the station's radio text.
     */
    public static byte[] getLRText() {
        return getPs();
    }

    private static TreeMap<Integer, String> stations() {
        TreeMap<Integer, String> air = new TreeMap<Integer, String>();
        for (String station : System.getProperty("fmradio.air", "").split(",")) {
            int eq = station.indexOf('=');
            if (eq > 0) {
                air.put((int) Math.round(Double.parseDouble(station.substring(0, eq).trim()) * 100),
                        station.substring(eq + 1).trim());
            }
        }
        return air;
    }
}
