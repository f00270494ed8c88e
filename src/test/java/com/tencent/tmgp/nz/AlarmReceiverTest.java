/*
 * Follows one retry alarm through: AlarmReceiver must start OBBDownloaderService with the received
 * intent's extras, and that service, built from the started intent, must log the licence refusal
 * and stop itself.
 */
package com.tencent.tmgp.nz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void alarmStartsTheDownloadServiceWhichStopsOnTheLicenceRefusal() {
		Application app = RuntimeEnvironment.getApplication();
		// The attempt extra, 3, is checked again on the started intent to show the extras are
		// carried over.
		new AlarmReceiver().onReceive(app, new Intent("retry").putExtra("attempt", 3));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("attempt", 0));

		// startCommand(0, 1) sends flags 0 and start id 1; isStoppedBySelf then proves
		// onStartCommand stopped the service.
		OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, started).create().startCommand(0, 1).get();
		assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(0).msg.startsWith("Licence check refused"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
