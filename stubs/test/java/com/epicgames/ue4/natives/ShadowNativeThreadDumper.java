package com.epicgames.ue4.natives;

import com.tencent.tmgp.nz.NativeThreadDumper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's native thread dumper under Robolectric: it logs its start. */
@Implements(NativeThreadDumper.class)
public class ShadowNativeThreadDumper {

	@Implementation
	protected static void initNative() {
		// Logs under ShadowNZAndroidJNI's tag, so tests count it among native calls.
		ShadowNZAndroidJNI.log("initNative");
	}
}
