/*
 * Checks that a written trace reaches the handler with its full path; the handler completes a
 * future because the notifier delivers from a thread of its own.
 */
package com.dravovik.crashsight.crashreport.crash.anr;

import static org.junit.Assert.assertEquals;

import android.os.FileObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnrTraceNotifierTest {

	@Test
	public void writtenTraceFileReachesTheHandler() throws Exception {
		File folder = Files.createTempDirectory("anr").toFile();
		CompletableFuture<String> received = new CompletableFuture<>();
		AnrTraceNotifier notifier = new AnrTraceNotifier(folder.getPath(), received::complete);
		notifier.startWatching();
		Files.write(new File(folder, "trace_00").toPath(), "main thread blocked".getBytes());
		// The event is raised by hand, so the test does not hinge on real file-system events being
		// delivered.
		notifier.onEvent(FileObserver.CLOSE_WRITE, "trace_00");
		// Waits at most five seconds for that thread; a hang fails with TimeoutException.
		assertEquals(folder.getPath() + "/trace_00", received.get(5, TimeUnit.SECONDS));
		notifier.stopWatching();
	}
}
