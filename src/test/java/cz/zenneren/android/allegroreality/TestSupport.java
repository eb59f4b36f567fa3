package cz.zenneren.android.allegroreality;

import android.os.Looper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import stubs.server.RealityServer;

/**
 * Starts the server replacement once, points the JVM proxy setting at it, and waits for the app's
 * threads.
 */
public final class TestSupport {

	private static RealityServer server;

	public static RealityServer server() throws java.io.IOException {
		if (server == null) {
			server = RealityServer.start(0);
		}
		proxyTo(server.getPort());
		return server;
	}

	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * Idles the main looper until the condition holds, at most ten seconds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/**
	 * Idles the main looper for the given time, so that background work can post its results.
	 */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Waits for the app's threads of the given class to end.
	 */
	public static void joinThreads(Class<?> type) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				thread.join(10000);
			}
		}
	}
}
