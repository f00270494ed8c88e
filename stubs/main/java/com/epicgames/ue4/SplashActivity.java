package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tmgp.nz.NZAndroidJNI;
import com.tencent.tmgp.nz.NativeThreadDumper;

/**
 * Stand-in for the engine's splash and game activity: it does only the engine's part for the
 * game's Java helper (creating it and handing it activity results), and runs no game.
 */
public class SplashActivity extends Activity {

	/** The helper that the game's native code calls. */
	public NZAndroidJNI nzAndroidJNI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeThreadDumper.Init();
		nzAndroidJNI = new NZAndroidJNI(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NZAndroidJNI.SELECTFILE_ACTIVITY_ID) {
			nzAndroidJNI.handleFilePickResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		NZAndroidJNI.nativeSendPermissionBroadcastMsg(permissions, grantResults);
	}
}
