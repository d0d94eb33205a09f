/*
 * Sends debug messages to Android's Log.d only while VirtualSakuraViewingActivity.isDebuggable is
 * true; the number overloads log the value as text.
 */
package zh.wang.android.tools;

import android.util.Log;

import zh.wang.android.SakuraCamera.VirtualSakuraViewingActivity;

/**
 * output for debug.
 */
public class Out {

	public static void d(final String tag, final String msg) {
		// The flag is checked on every call, so changing it takes effect at once.
		if (VirtualSakuraViewingActivity.isDebuggable) {
			Log.d(tag, msg);
		}
	}

	public static void d(final String tag, final int i) {
		if (VirtualSakuraViewingActivity.isDebuggable) {
			Log.d(tag, i + "");
		}
	}

	public static void d(final String tag, final float f) {
		if (VirtualSakuraViewingActivity.isDebuggable) {
			Log.d(tag, f + "");
		}
	}

}
