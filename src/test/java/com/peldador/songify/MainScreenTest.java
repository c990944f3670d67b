/*
 * Exercises the main screen end to end: a launcher start, a tone fed to the microphone as the
 * voice, and the song built over the default style, with its WAV checked by frequency. It also
 * covers re-songifying with another style, fallbacks for unusable defaults, a first launch without
 * a databases folder and a failed analysis. Styles are told apart by the backing tone each adds,
 * 220 Hz for Pop Ballad and 330 Hz for Rock Anthem, measured with Host.strength next to the 880 Hz
 * voice. launch and sing are shared with the other tests.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(HostRunner.class)
public class MainScreenTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
	}

	static SongifyActivity launch() {
		// The launcher intent is the one the system sends from the home screen; setup runs the
		// whole create, start and resume sequence.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.peldador.songify");
		return Robolectric.buildActivity(SongifyActivity.class, launcher).setup().get();
	}

	/** Sings the voice into the main screen: tap to record, tap to stop. */
	static void sing(SongifyActivity main, short[] voice) throws Exception {
		Host.microphone(voice);
		final File recording = new File(Util.getRecordedFilename(main));
		recording.delete(); // a recording left from an earlier song is not this one
		main.findViewById(R.id.tapToRecord).performClick();
		// Waits until the recorder has written the 44-byte WAV header plus two bytes for each
		// 16-bit sample, so a one-second tone at 44.1 kHz needs 44 + 88200 bytes.
		Host.waitFor(() -> recording.length() >= 44 + 2 * voice.length);
		main.findViewById(R.id.tapToRecord).performClick();
	}

	private List<Song> songsOnceThereAre(final int count) throws Exception {
		// Songs are written in the background, so this polls the database until it holds exactly
		// count songs.
		Host.waitFor(() -> new MySongDbHelper(app).getAllSongs().size() == count);
		return new MySongDbHelper(app).getAllSongs();
	}

	@Test
	public void voiceBecomesSongOverTheDefaultStyle() throws Exception {
		AtomicInteger played = new AtomicInteger();
		// Adds up every byte handed to audio tracks, to check below that the finished song is
		// played back.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		SongifyActivity main = launch();
		short[] voice = Host.tone(880, 1, 0.5);
		sing(main, voice);

		Song song = songsOnceThereAre(1).get(0);
		// The song goes to the external files folder, which holds kept songs, not to the cache.
		assertEquals(app.getExternalFilesDir(null), new File(song.getPath()).getParentFile()); // kept, not cached
		short[] out = Host.wavSamples(new File(song.getPath()));
		// The output has as many samples as the voice, one second's worth.
		assertEquals(voice.length, out.length);
		assertTrue(Host.strength(out, 880, 44100) > 0.2);
		assertTrue(Host.strength(out, 220, 44100) > 0.05); // Pop Ballad, style 3
		// Almost no 330 Hz shows that Rock Anthem's backing was not used.
		assertTrue(Host.strength(out, 330, 44100) < 0.01);
		assertEquals(1, song.getLength());
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
		assertTrue(main.findViewById(R.id.reSongify).isEnabled());
		// Playback writes 16-bit samples, two bytes each, so the whole song is 2 * 44100 bytes.
		Host.waitFor(() -> played.get() == 2 * voice.length); // and played
	}

	@Test
	public void reSongifyMakesTheLastRecordingAgainWithAnotherStyle() throws Exception {
		SongifyActivity main = launch();
		sing(main, Host.tone(880, 1, 0.5));
		songsOnceThereAre(1);

		// reSongify leads to the styles store, where a tap picks the style and the row's button
		// returns to the main screen to remake the last recording.
		main.findViewById(R.id.reSongify).performClick();
		StylesActivity styles = Host.startNext();
		ListView list = (ListView) styles.findViewById(R.id.listStyles);
		list.performItemClick(null, 1, 1); // Rock Anthem, style 5
		assertEquals(5, Users.getDefaultStyle(app));
		Host.row(styles, R.id.listStyles, 1).findViewById(R.id.buttonBuy).performClick();
		assertTrue(Host.startNext() instanceof SongifyActivity); // back on the main screen

		// The assertions need the first of the two songs listed to be the remake, carrying Rock
		// Anthem's 330 Hz instead of 220 Hz.
		short[] out = Host.wavSamples(new File(songsOnceThereAre(2).get(0).getPath()));
		assertTrue(Host.strength(out, 880, 44100) > 0.2);
		assertTrue(Host.strength(out, 330, 44100) > 0.05); // Rock Anthem
		assertTrue(Host.strength(out, 220, 44100) < 0.01);
		// The re-songify flag must be cleared once the remake is done.
		assertTrue(!SongifyActivity.isResongify);
	}

	@Test
	public void defaultStyleThatCantBeHadFallsBackToStyleThree() throws Exception {
		int[] defaults = { 7, 99 }; // Funk Groove, never downloaded; a style the database doesn't hold
		// Each round sings once more, so the database holds i + 1 songs, and the first one listed
		// must carry Pop Ballad's 220 Hz.
		for (int i = 0; i < defaults.length; i++) {
			Users.setDefaultStyle(defaults[i], app);
			sing(launch(), Host.tone(880, 1, 0.5));
			short[] out = Host.wavSamples(new File(songsOnceThereAre(i + 1).get(0).getPath()));
			assertTrue(Host.strength(out, 220, 44100) > 0.05);
		}
	}

	@Test
	public void firstLaunchMakesTheDatabasesFolder() throws Exception {
		File databases = new File(Environment.getDataDirectory(), "data/com.peldador.songify/databases");
		// Removes the databases folder as on a fresh install; the styles store must still open
		// with the five seeded styles.
		for (File file : databases.listFiles()) {
			file.delete();
		}
		databases.delete();
		launch().findViewById(R.id.butStyles).performClick();
		StylesActivity styles = Host.startNext();
		assertEquals(5, ((ListView) styles.findViewById(R.id.listStyles)).getCount());
	}

	@Test
	public void failedAnalysisGivesTheMessageAndNoSong() throws Exception {
		// A download that left the style's backing track but not its melody
		Style funk = StylesDbHelper.getHelper(app).getStyleById(7);
		// The folder gets only the backing track, so the style is unlocked and default but can't
		// be analysed.
		new File(funk.getStyleDir(app)).mkdirs();
		Files.copy(new File("stubs/backend/styles/funk_groove_pack/funk_groove.ogg").toPath(),
				new File(funk.getStyleDir(app) + "funk_groove.ogg").toPath());
		Users.unlockStyle(7, app);
		Users.setDefaultStyle(7, app);
		SongifyActivity main = launch();
		sing(main, Host.tone(880, 1, 0.5));

		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Sorry, your song could not be made. Please try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No song may be stored when making it fails.
		assertEquals(0, new MySongDbHelper(app).getAllSongs().size());
	}
}
