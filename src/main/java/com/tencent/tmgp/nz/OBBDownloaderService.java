package com.tencent.tmgp.nz;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's service that downloads its expansion files (OBB).
 */
public class OBBDownloaderService extends DownloaderService {
}
