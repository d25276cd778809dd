/*
 * Holds one station's name and frequency in MHz, and offers static helpers that format or parse
 * frequencies. Formatting uses a US-locale number format with mFractionDigits decimals. With two
 * decimals, each helper then snaps the last digit to 0 or 5 through setFreLastbit. isValidFileName
 * separately checks a proposed file name.
 */
package com.melrolia.fmradio;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StationInfo {

    /**
     * Public and static, so a change here alters every helper below and the frequency formatting
     * in FMSharePreference.
     */
    public static int mFractionDigits = 2;
    private static final String LOGTAG = "StationInfo";
    /**
     * 电台名字
     */
    private String mNameString;
    /**
     * 电台频率
     */
    private Double mFrequency;
    /**
     * 默认频率87.50
     */
    private static final String DEFAULT_FRE = "87.50";

    /**
     * 构造一个电台
     * 
     * @param name 电台名字
     * @param frequency 电台频率
     */
    public StationInfo(String name, Double frequency) {
        DBLog.d(LOGTAG, "+ StationInfo()");
        this.mFrequency = frequency;
        this.mNameString = name;

        DBLog.d(LOGTAG, "- StationInfo(mFrequency)" + mFrequency);
        DBLog.d(LOGTAG, "- StationInfo(mNameString)" + mNameString);
        DBLog.d(LOGTAG, "- StationInfo()");
    }

    /**
     * 设置电台名称
     * 
     * @param name 要设置的电台名称
     */
    public void setName(String name) {
        DBLog.d(LOGTAG, "+ setName()");
        mNameString = name;
        DBLog.d(LOGTAG, "- setName()");
    }

    /**
     * 设置电台频率
     * 
     * @param frequency 要设置的频率值
     */
    public void setFrequency(Double frequency) {
        DBLog.d(LOGTAG, "+ setFrequency()");
        mFrequency = frequency;
        DBLog.d(LOGTAG, "- setFrequency()");
    }

    /**
     * 获取电台名称
     * 
     * @return 返回该电台的名称
     */
    public String getName() {
        DBLog.d(LOGTAG, "+ getName()");
        DBLog.d(LOGTAG, "- getName()");
        return mNameString;
    }

    /**
     * 获取电台频率
     * 
     * @return 返回该电台的频率
     */
    public double getFrequency() {
        DBLog.d(LOGTAG, "+ getFrequency()");
        DBLog.d(LOGTAG, "- getFrequency()");
        // The Double field is unboxed here, so a station built with a null frequency throws
        // NullPointerException.
        return mFrequency;
    }

    /**
     * For example, 87.53 formats to "87.53" and is then snapped to "87.55".
     */
    public static String formatDoubleFreqToStr(double frequncy) {
        String freString = "";
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat)format).setGroupingUsed(true);
            ((DecimalFormat)format).setMaximumFractionDigits(mFractionDigits);
            ((DecimalFormat)format).setMinimumFractionDigits(mFractionDigits);
        }
        freString = format.format(frequncy);
        if (2 == mFractionDigits) {
            freString = setFreLastbit(freString);
        }
        Log.i(LOGTAG, "AP formatFreqStr() freString: " + freString);
        return freString;
    }

    public static String formatIntFrequencyToString(int fre) {
        // fre counts hundredths of a MHz, e.g. 8753 gives 87.53 and then "87.55".
        double frequncy = fre / 100.0;

        String freString = "";

        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat)format).setGroupingUsed(true);
            ((DecimalFormat)format).setMaximumFractionDigits(mFractionDigits);
            ((DecimalFormat)format).setMinimumFractionDigits(mFractionDigits);
        }

        freString = format.format(frequncy);
        if (2 == mFractionDigits) {
            freString = setFreLastbit(freString);
        }
        DBLog.i(LOGTAG, "formatFrequency(int fre) freString: " + freString);
        return freString;
    }

    /**
     * The last digit is snapped before parsing, e.g. "8753" gives 8755; the text must parse as an
     * integer.
     */
    public static int formatStringFrequencyToInt(String fre) {
        return Integer.valueOf(setFreLastbit(fre));
    }
    /**
     * For example, "87.52" is snapped to "87.50" and returns 87.5.
     */
    public static double formatStringFrequencyToDouble(String fre) {
        return Double.valueOf(setFreLastbit(fre));
    }
    public static double  formatDoubleFrequencyToDouble(double fre) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat)format).setGroupingUsed(true);
            ((DecimalFormat)format).setMaximumFractionDigits(mFractionDigits);
            ((DecimalFormat)format).setMinimumFractionDigits(mFractionDigits);
        }
        // Rounds to mFractionDigits decimals, snaps, and parses back, e.g. 87.567 gives "87.57"
        // and then 87.55.
        String freString = format.format(fre);
        if (2 == mFractionDigits) {
            freString = setFreLastbit(freString);
        }
        return Double.valueOf(freString);
    }
    /**
     * Replaces the last character with 5 when it is a digit of 5 or more, and with 0 otherwise,
     * e.g. "87.57" gives "87.55" and "87.52" gives "87.50". When
     * FMRadioService.getFMExactMultiple() returns 10, the last digit is always 0. Null or empty
     * text comes back unchanged.
     */
    private static String setFreLastbit(String fre) {
        if (fre == null || fre.equals("")) {
            return fre;
        }

        String lastBit = fre.substring(fre.length() - 1, fre.length());
        if (Integer.valueOf(lastBit) >= 5) {
            lastBit = "5";
        } else {
            lastBit = "0";
        }
        if (FMRadioService.getFMExactMultiple() == 10) {
            lastBit = "0";
        }
        fre = fre.substring(0, fre.length() - 1) + lastBit;
        return fre;
    }

    public static boolean isValidFileName(String fileName) {
        // A name must be 1 to 255 characters long, must not start with a period and must not
        // contain a slash.
        if (fileName == null || fileName.length() > 255 || fileName.length() == 0) {
            return false;
        }

        if (fileName.startsWith(".") || fileName.contains("/") || fileName.contains("//")) {
            return false;
        }

        // Trimming comes after the length and leading-period checks, so leading or trailing spaces
        // are dropped before the pattern runs.
        fileName = fileName.trim();
        String s1 = fileName + ".mp3";

        // Appending .mp3 means the final character tested is always 3. The pattern therefore in
        // effect rejects \ : * ? " < > | and any whitespace other than a plain space inside the
        // trimmed name, e.g. "a:b" fails and "my rec" passes.
        return s1.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
    }
}
