package com.epicgames.ue4.natives;

import android.util.Log;

import com.tencent.tmgp.nz.NZAndroidJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the game's native library under Robolectric: each native method of NZAndroidJNI
 * writes its call and arguments to the log under one tag.
 */
@Implements(NZAndroidJNI.class)
public class ShadowNZAndroidJNI {

	public static final String TAG = "UE4Native";

	/**
	 * Each native call is only logged here, never run; deepToString prints arrays by content, e.g.
	 * [[name], [0]].
	 */
	static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.deepToString(args));
	}

	@Implementation
	protected static void nativeSendCommonBroadcastMsg(String msg) {
		log("nativeSendCommonBroadcastMsg", msg);
	}

	@Implementation
	protected static void nativeSendPermissionBroadcastMsg(String[] permissions, int[] grantResults) {
		log("nativeSendPermissionBroadcastMsg", permissions, grantResults);
	}

	@Implementation
	protected static void nativeSendCommandBroadcastMsg(String msg) {
		log("nativeSendCommandBroadcastMsg", msg);
	}

	@Implementation
	protected static void nativeAddFilePathToBugReport(String filePath, boolean isImage, boolean isVideo, boolean validSize) {
		log("nativeAddFilePathToBugReport", filePath, isImage, isVideo, validSize);
	}
}
