package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the expansion downloader library's client helper.
 */
public class DownloaderClientMarshaller {

	/** Starts the download service with the extras of the received intent. */
	public static void startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Intent service = new Intent(context, serviceClass);
		service.putExtras(intent);
		// Always starts it; the library first checks if downloading is needed.
		context.startService(service);
	}
}
