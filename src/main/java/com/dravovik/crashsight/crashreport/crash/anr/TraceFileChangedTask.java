/*
 * Wraps a trace file path as a Runnable that, when run, hands the path to the owning notifier's
 * handler.
 */
package com.dravovik.crashsight.crashreport.crash.anr;

final class TraceFileChangedTask implements Runnable {

    private String traceFile;

    private AnrTraceNotifier owner;

    TraceFileChangedTask(AnrTraceNotifier owner, String tracePath) {
        this.owner = owner;
        this.traceFile = tracePath;
    }

    @Override
    public final void run() {
        // The handler is read at run time, not at construction.
        owner.handler.onTraceFileChanged(traceFile);
    }
}
