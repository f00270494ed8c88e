/*
 * Runs the native thread-dumper setup once: Init sets the static flag before calling initNative,
 * so later Init calls skip it.
 */
package com.tencent.tmgp.nz;

public class NativeThreadDumper {
  private static boolean mNativeInited = false;
  
  public static void Init() {
    if (!mNativeInited) {
      mNativeInited = true;
      initNative();
    }
  }
  
  public static native void initNative();
}
