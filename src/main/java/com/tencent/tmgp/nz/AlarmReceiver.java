/*
 * Passes each alarm broadcast to the expansion-file downloader library, which starts
 * OBBDownloaderService only if the download still needs to run; a NameNotFoundException is printed
 * and otherwise ignored.
 */
package com.tencent.tmgp.nz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * This class receives alarms and hands the received intent
 * on to the OBB downloader service.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
