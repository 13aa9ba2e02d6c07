package com.mirito.qhqx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the server replacement (stubs/server) once and waits on the app's background work. */
public final class TestServer {
	/** The server's log; a file, so that a test run in another sandbox (another graphics mode) reads it too. */
	private static final File LOG = new File("target/server.log");
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null || isUp()) {
			return;
		}
		process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "8081")
				.redirectError(LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		for (int i = 0; i < 100 && !isUp(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean isUp() {
		try {
			new Socket("127.0.0.1", 8081).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The last login code the server "sent" to the phone, waiting for its log line. */
	public static String smsCode(String phone) throws Exception {
		String code = null;
		for (int i = 0; i < 40 && code == null; i++) {
			Thread.sleep(50);
			Matcher m = Pattern.compile("SMS code for " + phone + ": (\\w+)").matcher(new String(Files.readAllBytes(LOG.toPath()), "UTF-8"));
			while (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** The device gets a GPS fix. */
	public static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** Runs what the main looper holds, e.g. a page switch just committed. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final List<Runnable> HELD = new ArrayList<Runnable>();

	/** The app's background work waits from now on until release(), e.g. while the user leaves a screen. */
	public static void hold() {
		HELD.clear();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable work) {
				HELD.add(work);
			}
		});
	}

	/** Does the held work, hands its results to the main looper and lets later work run at once again. */
	public static void release() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable work : HELD) {
			work.run();
		}
		idle();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}
}
