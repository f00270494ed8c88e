/*
 * Describes the single main expansion file the downloader expects, giving its version string and
 * its size in bytes through the static xAPKS array.
 */
package com.tencent.tmgp.nz;

/**
* OBBData supplies information about your Application's Expansion data files (OBB).
*/
public class OBBData {
	public static final String AppType = "";

	public static class XAPKFile {
		public final boolean mIsMain;
		public final String mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, String fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
	public static final XAPKFile[] xAPKS = {
		new XAPKFile(true, "1582400", 697472453L)
	};
}
