/*
 * Starts one local server per JVM that both accounts and updates use. It serves 200 KiB of random
 * bytes from a fixed seed as firmware version FIRMWARE_VERSION, and its URL goes into the
 * "account.server" and "update.server" system properties. down and up stop the server and restart
 * it on the same port. The idle helpers pump Robolectric's main looper in 10 ms steps, up to 1000
 * times, because network work runs on other threads and posts its callbacks to the main thread.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowToast;

/** The stand-in servers, started once and named by both settings before the app reads them. */
public final class Servers {

	public static final String FIRMWARE_VERSION = "2.1";

	private static StandInServer server;
	private static int port;

	public static synchronized StandInServer start() throws IOException {
		if (server == null) {
			File firmware = File.createTempFile("firmware", ".bin");
			firmware.deleteOnExit();
			byte[] data = new byte[200 * 1024];
			// The fixed seed gives the same firmware bytes on every run.
			new Random(7).nextBytes(data);
			Files.write(firmware.toPath(), data);
			server = new StandInServer(firmware, FIRMWARE_VERSION);
			// Port 0 lets the server pick any free port; the URL it returns carries the port that
			// was chosen.
			String url = server.start(0);
			System.setProperty("account.server", url);
			System.setProperty("update.server", url);
		}
		return server;
	}

	/** Stops the servers until up() starts them again on the same port. */
	public static void down() {
		// The port is read before stopping, so up reuses it and the URLs in the properties stay
		// valid. Calling down needs start to have run first.
		port = URI.create(server.getUrl()).getPort();
		server.stop();
	}

	public static void up() throws IOException {
		server.start(port);
	}

	public static void idleUntil(CountDownLatch done) throws InterruptedException {
		for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle after the loop runs any callback posted last. A timeout throws nothing
		// here, so the caller's assertions decide the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the screen shows a toast or closes. */
	public static void idleUntilAnswer(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

}
