package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the expansion downloader library's download service. It asks the store's licence
 * check before any download; that check stands in for a licence server and always refuses, so
 * nothing is downloaded and the service stops.
 */
public abstract class DownloaderService extends Service {

	private static final String TAG = "DownloaderService";

	/** Stand-in for the store's licence server: it always refuses. */
	private boolean isLicensed() {
		// Always false here; the library asks the store's licence server.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isLicensed()) {
			Log.w(TAG, "Licence check refused: no expansion file is downloaded");
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
