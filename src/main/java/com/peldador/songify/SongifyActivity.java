/*
 * Drives the main screen's record-then-make cycle. A tap starts a recorder thread that streams
 * microphone PCM into a WAV file; the next tap stops it and starts SongProcessorTask, which runs
 * the song processor in the background and reports progress to the bar. On success the task keeps
 * a copy of the output and streams the rendered samples to an AudioTrack. A non-null recordThread
 * or songTask marks a recording or a task in progress, and the static isResongify flag lets
 * another screen ask for the last recording to be made again on resume.
 */
package com.peldador.songify;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.c2dm.C2DMessaging;
import com.peldador.android.utils.MarketUtils;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The main screen: record a voice, make it a song over the default style, keep it and play it. */
public class SongifyActivity extends TrackedActivity {
	/**
	 * Static, so another activity can set it before this one resumes; onResume clears it before
	 * acting, so each request runs at most once.
	 */
	static boolean isResongify = false;
	/**
	 * Used for recording, the WAV header, playback and the length in seconds, so all four must
	 * agree.
	 */
	private static final int SAMPLE_RATE = 44100;
	private static final String PUSH_SENDER = "push-sender@mail.example";

	static {
		// Loaded when the class is first initialised, before any instance method can run.
		System.loadLibrary("songify");
	}

	TextView tapToRecordLabel;
	ProgressBar progressBar;
	Button reSongifyButton;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile because the UI thread clears it while the recorder and playback threads read it in
	 * their loops.
	 */
	private volatile boolean isRecording = false;
	private SongProcessorTask songTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tapToRecordLabel = (TextView) findViewById(R.id.tapToRecordLabel);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		reSongifyButton = (Button) findViewById(R.id.reSongify);
		// Enabled only when an earlier recording file exists, since making the song again needs
		// it.
		reSongifyButton.setEnabled(new File(Util.getRecordedFilename(this)).exists());

		final Context app = getApplicationContext();
		IMessage.initWithDefaultMessages(app);
		IMessage.getListMessages(app);
		StylesDbHelper.remoteSync(app);
		// Registration runs off the UI thread and its result is not awaited here.
		new Thread(new Runnable() {
			public void run() {
				Users.registerUser(app);
			}
		}).start();
		C2DMessaging.register(app, PUSH_SENDER);
		// Billing is set up only for the Google market build.
		if (MarketUtils.getApplicationMarket(this) == MarketUtils.Market.GOOGLE) {
			SongifyBillingObserver.init(this);
		}
		TapjoyConnect.requestTapjoyConnect(app, "TAPJOY_APP_ID", "TAPJOY_SECRET_KEY");
		// The flag is cleared right after registering, so this block runs only on a launch where
		// it is still set.
		if (Users.getIsFirstLaunch(app)) {
			Users.sponsorPayServerRegistration(app);
			Users.setIsFirstLaunch(false, app);
		}
		IMessage.showPopUp(this, IMessage.STUDIO);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the styles store with another style: the last recording is made again
		if (isResongify) {
			isResongify = false;
			// Skipped when a task already runs or no recording exists, and the flag is still
			// consumed in those cases.
			if (songTask == null && new File(Util.getRecordedFilename(this)).exists()) {
				makeSong();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void tapToRecord(View view) {
		// Taps are ignored while a task runs; otherwise the first tap starts recording and the
		// next stops it and makes the song.
		if (songTask != null) {
			return;
		}
		if (recordThread == null) {
			startRecording();
		} else {
			stopRecording();
			makeSong();
		}
	}

	public void showStyles(View view) {
		StylesActivity.launch(this);
	}

	public void showMySongs(View view) {
		startActivity(new Intent(this, MySongActivity.class));
	}

	public void reSongify(View view) {
		Intent intent = new Intent(this, StylesActivity.class);
		intent.putExtra("resongify", true);
		startActivity(intent);
	}

	/** Records 16-bit mono PCM into a WAV file at Util.getRecordedFilename. */
	private void startRecording() {
		// At least 4096 bytes, or the device minimum if larger; for example, a minimum of 3528
		// gives 4096, so each read takes up to 2048 samples.
		final int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		final File file = new File(Util.getRecordedFilename(this));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				try {
					RandomAccessFile out = new RandomAccessFile(file, "rw");
					// Truncates the earlier recording, so a shorter take leaves no old bytes at
					// the end.
					out.setLength(0);
					// Placeholder header with a zero data size, rewritten after the loop once the
					// real size is known.
					out.write(wavHeader(0));
					short[] samples = new short[bufferSize / 2];
					ByteBuffer bytes = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
					int dataBytes = 0;
					while (isRecording) {
						int n = audioRecord.read(samples, 0, samples.length);
						// Read can return 0 or a negative error code, and only positive counts are
						// written.
						if (n > 0) {
							bytes.clear();
							// The short view writes into the same backing array in little-endian
							// order, as WAV requires; n samples give n*2 bytes.
							bytes.asShortBuffer().put(samples, 0, n);
							out.write(bytes.array(), 0, n * 2);
							// As an int, dataBytes holds up to 2^31-1 bytes, about 6.7 hours at
							// 88200 bytes per second.
							dataBytes += n * 2;
						}
					}
					// Seeks back to the start to overwrite the placeholder with the final sizes.
					out.seek(0);
					out.write(wavHeader(dataBytes));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		recordThread.start();
		tapToRecordLabel.setText("Tap to stop");
	}

	private void stopRecording() {
		// Clearing the flag ends the writer loop after its current read, and join waits for the
		// header rewrite before the song is made.
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recordThread = null;
		// The recorder is stopped only after the thread has finished reading from it.
		audioRecord.stop();
		audioRecord.release();
		tapToRecordLabel.setText(R.string.mainRecordingText);
	}

	private static byte[] wavHeader(int dataBytes) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// 44-byte PCM WAV header: the RIFF size is 36 plus the data size, the fmt chunk is 16
		// bytes, format 1, one channel, byte rate 44100*2 = 88200, block align 2, 16 bits; for
		// example, 88200 data bytes give a RIFF size of 88236.
		header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
		return header.array();
	}

	private void makeSong() {
		// Reset before starting, so the bar does not show the last run's value.
		progressBar.setProgress(0);
		songTask = new SongProcessorTask();
		songTask.execute();
	}

	/** Copies the made song into the saved songs folder and adds it to my songs. */
	private void keepSong() {
		File output = new File(Util.getOutputFilePath(this));
		// The timestamp in the name gives each kept song its own file.
		File saved = new File(DirectoryManager.GetSavedSongDir(this), "song_" + System.currentTimeMillis() + ".wav");
		try {
			Util.copy(new FileInputStream(output), saved);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MySongDbHelper myDbHelper = new MySongDbHelper(this);
		Song song = new Song();
		// The number is one more than the current count, so the fourth kept song is titled "My
		// Song 4".
		song.setTitle("My Song " + (myDbHelper.getAllSongs().size() + 1));
		song.setPath(saved.getAbsolutePath());
		song.setDate(new SimpleDateFormat(Song.DATE_FORMAT, Locale.US).format(new Date()));
		// Seconds from the file size minus the 44-byte header at 88200 bytes per second, rounded,
		// which assumes the output uses the recording's format; for example, 441044 bytes give 5.
		song.setLength(Math.round((saved.length() - 44) / (2f * SAMPLE_RATE)));
		myDbHelper.addSong(song);
	}

	/** Plays the rendered song from the song processor. */
	private void playSong() {
		final SongProcessor processor = SongProcessor.instance();
		new Thread() {
			@Override
			public void run() {
				// Rewinds so each playback starts at the first rendered sample.
				processor.rewind();
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(8192, AudioTrack.getMinBufferSize(SAMPLE_RATE,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
				track.play();
				float[] samples = new float[2048];
				ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
				int n;
				// Stops at the end of the samples or as soon as a new recording starts.
				while (!isRecording && (n = processor.readSamples(samples)) > 0) {
					pcm.clear();
					for (int i = 0; i < n; i++) {
						// Samples are clamped to -1..1 before scaling to 16 bits, so 1.2 becomes
						// 32767 instead of wrapping.
						pcm.putShort((short) (Math.max(-1f, Math.min(1f, samples[i])) * 32767));
					}
					// Only n*2 bytes are written, since the last read may fill less than the whole
					// buffer.
					track.write(pcm.array(), 0, n * 2);
				}
				track.stop();
				track.release();
			}
		}.start();
	}

	public class SongProcessorTask extends AsyncTask<Void, Integer, SongProcessor.State> {

		@Override
		protected SongProcessor.State doInBackground(Void... params) {
			// Runs on the background thread, where waitForProcessingToFinish blocks this thread
			// and not the UI until the processor is done.
			SongProcessor processor = SongProcessor.create(SongifyActivity.this);
			processor.processSong(this);
			processor.waitForProcessingToFinish();
			return SongProcessor.getState();
		}

		/**
		 * Public bridge for the processor's progress; publishProgress hands each value to
		 * onProgressUpdate on the UI thread.
		 */
		public void setProgress(int progress) {
			publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(SongProcessor.State state) {
			// Cleared first, on both outcomes, so taps and remake requests work again after a
			// failure.
			songTask = null;
			if (state != SongProcessor.State.PROCESSING_SUCCESS) {
				Util.showMsgBox("Songify", "Sorry, your song could not be made. Please try again.", SongifyActivity.this);
				return;
			}
			progressBar.setProgress(100);
			reSongifyButton.setEnabled(true);
			// The output is copied into my songs before playback starts from the processor.
			keepSong();
			playSong();
			IMessage.showPopUp(SongifyActivity.this, IMessage.PLAYBACK, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					StylesActivity.launch(SongifyActivity.this);
				}
			});
			if (Users.getShowEmailPopUp(SongifyActivity.this)) {
				Users.showEmailPopUp(SongifyActivity.this, false);
			}
		}
	}
}
