package com.melrolia.config;

import android.content.res.Resources;
import android.util.TypedValue;

import com.melrolia.parsexml.CDAParser;

import java.util.Map;

public final class FMConfig {
	private static final String CDA_IRON = "SYSTEM_UI_STYLE_ID";
	private static final String CDA_REC = "FMRadio-Record";
	public static boolean isIron() {
		return true;
	}
	
	public static boolean isIronMax() {
		return true;
	}
	
	/**
	 * Resolves a settings file path through the system resources and parses it. If the lookup
	 * throws, the exception is only printed and filePath stays empty.
	 */
	public static boolean isSupport(String key, boolean def) {
        CDAParser cdaParser = new CDAParser();
        TypedValue outValue = new TypedValue();
        Resources res = Resources.getSystem();
        String filePath = "";
        boolean isCDA = false;

        try {
            res.getValue("@FIHCDA@getFile@FMRadioSettings.xml", outValue, false);
            filePath = outValue.coerceToString().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the lookup above failed, with filePath still set to "".
        isCDA = cdaParser.parseCDAData(filePath);
        if (isCDA) {
            Map<String, String> map = cdaParser.getParamData();
            if (map != null && map.size() > 0) {
            	String defultValue = (map.get(key) == null ? String.valueOf(def) : map.get(key));
           
            	if (defultValue.equals("false")) {
            	}
            }
        }
        
        return true;
	}
}
