/*
 * Wraps android.util.Log verbose and error calls behind the BuildConfig.DEBUG flag, using the tag
 * FQCChildLog unless a tag is given. When the flag is false, every call does nothing.
 */
package com.melrolia.fqc.child;

public class FQCLog {
	private static final String TAG = "FQCChildLog";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	public static final void Logv(String content) {
		if (DEBUG)
			android.util.Log.v(TAG, content);
	}
	
	public static final void Logv(String tag, String content) {
		if (DEBUG)
			android.util.Log.v(tag, content);
	}
	
	public static final void Loge(String content) {
		if (DEBUG)
			android.util.Log.e(TAG, content);
	}
	
	public static final void Loge(String tag, String content) {
		if (DEBUG)
			android.util.Log.e(tag, content);
	}

}
