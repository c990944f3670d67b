package com.peldador.songify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: what the device, the system and the servers give the app.
 * Shared by the start example and the tests.
 */
public class Host {
	private static BackendServer backend;

	/** The backend stand-in, started once for this JVM. */
	public static synchronized BackendServer backend() throws Exception {
		// Synchronized so that two callers never start two servers.
		if (backend == null) {
			backend = new BackendServer(new File("stubs/backend"), new File("src/main/assets/songify.db"));
			// The TLS trust store comes from the JVM's javax.net.ssl system properties.
			backend.start(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
		}
		return backend;
	}

	/** The backend again after a test stopped it. */
	public static synchronized void restartBackend() throws Exception {
		// This only drops the reference, so the caller must stop the old server first.
		backend = null;
		backend();
	}

	/**
	 * A device as the app is installed on it: connected, storage mounted, the manifest's permissions
	 * granted, media known to the player, a fresh process, and the servers up.
	 */
	public static Application device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Grants exactly what the manifest requests and nothing more.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// Every data source reports a length of 1000 ms and prepares with no delay, so media files
		// need not be real.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This runs after the backend is up and on every device() call, so each test begins with
		// no leftover static state.
		freshProcess();
		return app;
	}

	/** Robolectric keeps one class loader for all tests: a new process starts with no static state. */
	private static void freshProcess() throws Exception {
		setStatic(SongifyActivity.class, "isResongify", false);
		setStatic(StylesActivity.class, "reSongify", false);
		setStatic(Users.class, "popUpActive", false);
		setStatic(CoinsActivity.class, "coinsBalance", null);
		setStatic(StylesDbHelper.class, "instance", null);
		setStatic(SongifyBillingObserver.class, "_instance", null);
		setStatic(SongProcessor.class, "sInstance", null);
		// BillingController keeps registered observers in a static list. Observers from earlier
		// tests would otherwise get this test's purchases.
		java.lang.reflect.Field observers = net.robotmedia.billing.BillingController.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((java.util.List<?>) observers.get(null)).clear();
		net.robotmedia.billing.BillingController.getConfirmedNotifications().clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The field names are looked up by string, so renaming one of them breaks every test at
		// setUp.
		field.set(null, value);
	}

	/** The microphone hears these samples, then silence. */
	public static void microphone(final short[] samples) {
		// One source serves every AudioRecord, so a second recording carries on from where the
		// first one stopped.
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			int at = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Once the samples are used up, every read returns 0.
				int n = Math.min(size, samples.length - at);
				System.arraycopy(samples, at, data, offset, n);
				at += n;
				return n;
			}
		};
		ShadowAudioRecord.setSourceProvider(record -> source);
	}

	/** A sine wave of the given frequency, at 44.1 kHz. */
	public static short[] tone(double hz, double seconds, double amplitude) {
		// One second gives 44100 samples; amplitude 0.5 peaks near 16383.
		short[] samples = new short[(int) (44100 * seconds)];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 44100));
		}
		return samples;
	}

	/** The 16-bit samples of a mono WAV file. */
	public static short[] wavSamples(File wav) throws IOException {
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Skips the 44-byte canonical WAV header; a file with any other header layout reads
		// wrongly.
		bytes.position(44);
		// An odd trailing byte is dropped.
		short[] samples = new short[bytes.remaining() / 2];
		bytes.asShortBuffer().get(samples);
		return samples;
	}

	/** The strength of one frequency in the samples (Goertzel), about the tone's amplitude. */
	public static double strength(short[] samples, double hz, int rate) {
		double coefficient = 2 * Math.cos(2 * Math.PI * hz / rate), s1 = 0, s2 = 0;
		for (short sample : samples) {
			double s0 = sample / 32768.0 + coefficient * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		// A tone of amplitude 0.5 at hz gives about 0.5. An empty array gives NaN.
		return 2 * Math.sqrt(s1 * s1 + s2 * s2 - coefficient * s1 * s2) / samples.length;
	}

	/** Runs what is waiting on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main thread until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 20 s deadline is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idleFor moves the looper clock on so delayed posts can fire. The real sleep gives
			// background threads time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Runs whatever the last check left queued.
		idle();
	}

	/** The row that a list on screen shows for position. */
	public static View row(Activity activity, int listId, int position) {
		// Lays out pending list changes before the row is read.
		idle();
		ListView list = (ListView) activity.findViewById(listId);
		// Child indexes count from the first visible row. A position that is off screen gives
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Starts the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext() throws Exception {
		// Consumes the intent, and fails with a NullPointerException if nothing was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the service intents the app started, as the system would. */
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Services started by these services are also run, until none are left.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}
}
