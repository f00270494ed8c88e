/*
 * Stores booleans in one private preferences file, opened again from the given Context on each
 * call so this class holds no state, and puts an activity's window into sticky full screen.
 */
package com.tencent.tmgp.nz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps the app's simple settings in one SharedPreferences file and sets up full-screen windows.
 */
public class PreferencesUtilsLibrary {

	private static final String PREFERENCES_NAME = "nz_preferences";

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void putBoolean(Context context, String key, boolean value) {
		// commit() writes synchronously, so the value is on disk before the call returns, at the
		// cost of blocking the caller.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	/** Hides the status and navigation bars of the activity's window. */
	public void SetFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With IMMERSIVE_STICKY a swipe shows the bars only briefly before they hide again.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
