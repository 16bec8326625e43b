/*
 * Runs FirmwareUpdater against the local update server. connect yields the offered firmware info
 * when the server has a newer version, and null when it has not. Error 1 comes from a second
 * connect while one is running and from a download before any connect, error 2 when the server is
 * down, and error 5 when the folder is registered with 100 blocks instead of 1000. A download
 * writes a file whose size and md5 match the offer, and stopSession(true) reports state 2 without
 * any callback. Sales data reaches the server once and is then cleared from the device.
 */
package com.valvivia.gota.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvivia.gota.ICallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.Servers;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StandInServer server;

	/**
	 * error and progress stay -1 until the updater calls back. done counts down on success or on
	 * error, but not on progress.
	 */
	static class Recorder implements ICallBack {
		final CountDownLatch done = new CountDownLatch(1);
		boolean succeeded;
		JSONObject result;
		int error = -1;
		int progress = -1;

		@Override
		public void onSuccess(JSONObject result) {
			this.result = result;
			succeeded = true;
			done.countDown();
		}

		@Override
		public void onError(int code) {
			error = code;
			done.countDown();
		}

		@Override
		public void onDownloading(int progress) {
			this.progress = progress;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
	}

	private FirmwareUpdater updater(String id, String swVers) {
		FirmwareUpdater updater = new FirmwareUpdater();
		updater.initialize(RuntimeEnvironment.getApplication());
		// A null id skips updateDeviceInfo entirely, so the device is described by nothing.
		if (id != null) {
			updater.updateDeviceInfo(id, "W1", swVers, "en", "UTC");
		}
		return updater;
	}

	private Recorder connect(FirmwareUpdater updater) throws Exception {
		Recorder recorder = new Recorder();
		updater.connect(recorder);
		Servers.idleUntil(recorder.done);
		return recorder;
	}

	/** The report that the update server got from the device with the given id. */
	private JSONObject awaitReport(String id, String key) throws Exception {
		for (int i = 0; i < 1000; i++) {
			for (JSONObject report : server.getReports()) {
				if (id.equals(report.optString("id")) && report.has(key)) {
					return report;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		throw new AssertionError("no report from " + id);
	}

	@Test
	public void connectOffersNewerFirmwareAndReportsIt() throws Exception {
		FirmwareUpdater updater = updater("dev-new", "1.9");
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("imei", "3550001");
		updater.addExtraInfo(props);

		Recorder recorder = connect(updater);
		assertTrue(recorder.succeeded);
		// "1.9" is older than FIRMWARE_VERSION "2.1", so an offer comes back. Its size equals the
		// 200 KiB file that Servers wrote, and its md5 is 32 hex characters.
		assertEquals(Servers.FIRMWARE_VERSION, recorder.result.getString("version"));
		assertEquals(200 * 1024, recorder.result.getLong("size"));
		assertEquals(32, recorder.result.getString("md5").length());

		JSONObject report = awaitReport("dev-new", "states");
		assertEquals(1, report.getJSONArray("states").getJSONObject(0).getInt("state"));
		// The extra info added before connect travels with the report.
		assertEquals("3550001", report.getJSONObject("extra").getString("imei"));
	}

	@Test
	public void connectWithoutUpdateGivesNull() throws Exception {
		// The same version gives success with a null result, and so does a device that never
		// described itself.
		Recorder recorder = connect(updater("dev-same", Servers.FIRMWARE_VERSION));
		assertTrue(recorder.succeeded);
		assertNull(recorder.result);

		recorder = connect(updater(null, null));
		assertTrue(recorder.succeeded);
		assertNull(recorder.result);
	}

	@Test
	public void connectErrors() throws Exception {
		FirmwareUpdater updater = updater("dev-busy", "1.0");
		// The first connect is never awaited, so it is still running when the second one returns
		// error 1 synchronously.
		updater.connect(new Recorder());
		Recorder second = new Recorder();
		updater.connect(second);
		assertEquals(1, second.error);
		// Ends the pending first session before the next case.
		updater.stopSession(false);

		Servers.down();
		try {
			assertEquals(2, connect(updater("dev-down", "1.0")).error);
		} finally {
			Servers.up();
		}
	}

	@Test
	public void downloadWritesTheOfferedFirmware() throws Exception {
		FirmwareUpdater updater = updater("dev-dl", "1.0");
		JSONObject info = connect(updater).result;
		File file = new File(folder.getRoot(), "fw.bin");
		// Without these stats the free space of the temporary folder is unknown to the updater.
		ShadowStatFs.registerStats(folder.getRoot(), 1000, 1000, 1000);

		Recorder recorder = new Recorder();
		updater.downloadFirmware(file, recorder);
		Servers.idleUntil(recorder.done);
		assertTrue(recorder.succeeded);
		// The last progress the recorder holds is 100.
		assertEquals(100, recorder.progress);
		assertEquals(info.getString("md5"), FirmwareUpdater.computeMd5(file));
		assertEquals(info.getLong("size"), file.length());
	}

	@Test
	public void downloadRefusals() throws Exception {
		FirmwareUpdater updater = updater("dev-refused", "1.0");
		Recorder recorder = new Recorder();
		// No connect has run yet, so there is no firmware info and the download is refused with 1.
		updater.downloadFirmware(new File(folder.getRoot(), "fw.bin"), recorder);
		assertEquals(1, recorder.error);

		connect(updater);
		ShadowStatFs.registerStats(folder.getRoot(), 100, 100, 100);
		recorder = new Recorder();
		updater.downloadFirmware(new File(folder.getRoot(), "fw.bin"), recorder);
		assertEquals(5, recorder.error);
	}

	@Test
	public void stopSessionCancelsAndReports() throws Exception {
		FirmwareUpdater updater = updater("dev-stop", "1.0");
		Recorder recorder = new Recorder();
		updater.connect(recorder);
		// Stops before the looper has run at all, so nothing from the connect can reach the
		// recorder.
		updater.stopSession(true);

		JSONObject report = awaitReport("dev-stop", "states");
		// Pumps the looper once more after the report, so that a late callback would show up in
		// the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, report.getJSONArray("states").getJSONObject(0).getInt("state"));
		assertEquals(1, recorder.done.getCount());
		assertEquals(-1, recorder.progress);
	}

	@Test
	public void salesDataIsReportedOnceAndCleared() throws Exception {
		FirmwareUpdater updater = updater("dev-sales", "1.0");
		updater.setSalesData("{\"shop\":\"North\"}");
		// The text is not JSON; the report below still carries "North", so it did not replace the
		// first sales data.
		updater.setSalesData("not json");
		updater.reportCollectedData(0);

		JSONObject report = awaitReport("dev-sales", "sales");
		assertEquals("North", report.getJSONObject("sales").getString("shop"));
		// A fresh DeviceInfo2 reads the same "gota_update" preferences. buildReport turns null
		// once the reported keys have been cleared, which may happen a little after the report
		// arrives, hence the polling.
		DeviceInfo2 stored = new DeviceInfo2(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 1000 && stored.buildReport(new ArrayList<String>()) != null; i++) {
			Thread.sleep(10);
		}
		assertNull(stored.buildReport(new ArrayList<String>()));
	}

}
