/*
 * Fills the song database directly with keep, then opens My Songs from the main screen to check
 * each row's title, length, date and likes, playback by tapping, and the likes sync for uploaded
 * songs. In both two-song tests, My Song 1 sits at position 1 of the list.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(HostRunner.class)
public class MySongsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
	}

	private void keep(String title, String date, int length, String upload) {
		Song song = new Song();
		song.setTitle(title);
		// The path is only stored; no file is written for it.
		song.setPath("/sdcard/" + title + ".wav");
		song.setDate(date);
		song.setLength(length);
		song.setUpload(upload);
		new MySongDbHelper(app).addSong(song);
	}

	private MySongActivity open() throws Exception {
		SongifyActivity main = MainScreenTest.launch();
		main.findViewById(R.id.butMySong).performClick();
		return Host.startNext();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void keptSongsShowWithTitleLengthAndDate() throws Exception {
		keep("My Song 1", "2013-03-05 18:30:00", 65, null);
		View row = Host.row(open(), R.id.songsList, 0);
		assertEquals("My Song 1", text(row, R.id.songTitle));
		// 65 seconds show as 1:05, then three spaces and the date in month, day and year form.
		assertEquals("1:05   Mar 5, 2013", text(row, R.id.songDate));
		assertEquals("0", text(row, R.id.labelLikes));
	}

	@Test
	public void songWithABadDateStillShows() throws Exception {
		keep("My Song 1", "yesterday", 5, null);
		// An unreadable date leaves the length and the three spaces, with no date after them.
		assertEquals("0:05   ", text(Host.row(open(), R.id.songsList, 0), R.id.songDate));
	}

	@Test
	public void tappingASongPlaysItAndTappingAgainPausesIt() throws Exception {
		keep("My Song 1", "2013-03-05 18:30:00", 65, null);
		keep("My Song 2", "2013-03-06 18:30:00", 30, null);
		MySongActivity songs = open();
		ListView list = (ListView) songs.findViewById(R.id.songsList);
		list.performItemClick(null, 1, 1);
		TextView title = (TextView) Host.row(songs, R.id.songsList, 1).findViewById(R.id.songTitle);
		assertEquals("My Song 1", title.getText().toString());
		// The playing song's title takes the highlight color; a second tap pauses it, and the
		// title goes back to opaque black.
		assertEquals(0xFF24C9FF, title.getCurrentTextColor());

		list.performItemClick(null, 1, 1);
		title = (TextView) Host.row(songs, R.id.songsList, 1).findViewById(R.id.songTitle);
		assertEquals(0xFF000000, title.getCurrentTextColor());
	}

	@Test
	public void likesSyncUpdatesUploadedSongs() throws Exception {
		keep("My Song 1", "2013-03-05 18:30:00", 65, "http://songs-backend.example/s/1");
		keep("My Song 2", "2013-03-06 18:30:00", 30, null);
		// The server reports 7 likes for the uploaded song's URL.
		Host.backend().setLikes("http://songs-backend.example/s/1", 7);
		MySongActivity songs = open();
		// The sync runs in the background; in the database list, index 1 holds My Song 1.
		Host.waitFor(() -> new MySongDbHelper(app).getAllSongs().get(1).getLikes() == 7);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(songs);
		// Pausing and resuming redraws the rows from the database.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(songs);
		assertEquals("7", text(Host.row(songs, R.id.songsList, 1), R.id.labelLikes));
		// The song with no upload URL keeps 0 likes.
		assertEquals(0, new MySongDbHelper(app).getAllSongs().get(0).getLikes());
	}
}
