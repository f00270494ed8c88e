/*
 * Turns each CLOSE_WRITE event in one folder into a TraceFileChangedTask on its own thread, given
 * this notifier and the folder-joined path; events arrive only after startWatching.
 */
package com.dravovik.crashsight.crashreport.crash.anr;

import android.os.FileObserver;

/**
 * Watches a folder for ANR trace files that are written and hands each one's path to the handler.
 */
public class AnrTraceNotifier extends FileObserver {

	/** Receives the path of each trace file written in the watched folder. */
	public interface TraceHandler {
		void onTraceFileChanged(String tracePath);
	}

	private final String folder;

	final TraceHandler handler;

	public AnrTraceNotifier(String folder, TraceHandler handler) {
		super(folder, CLOSE_WRITE);
		this.folder = folder;
		this.handler = handler;
	}

	@Override
	public void onEvent(int event, String path) {
		// FileObserver passes null for some events, which would otherwise build a path ending in
		// "/null".
		if (path != null) {
			new Thread(new TraceFileChangedTask(this, folder + "/" + path)).start();
		}
	}
}
