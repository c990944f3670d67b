/*
 * Lists the saved songs through MysongAdapter and plays them with one MediaPlayer shared by all
 * rows. The click listener either toggles the song already loaded or loads and starts a new one.
 * After each change it copies the player's state into the adapter's isPlaying and selectedRow
 * fields and redraws the list, so the rows show which song is loaded and whether it plays.
 * onCreate also starts a likes sync and may show a pop-up message.
 */
package com.peldador.songify;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.io.IOException;

/** My songs: the kept songs with their likes; tapping one plays or pauses it. */
public class MySongActivity extends TrackedActivity {
	ListView songsList;
	private MysongAdapter songsAdapter;
	/**
	 * One player is reused for every song, and reset runs before each new file, so only one song
	 * plays at a time.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysong);
		songsList = (ListView) findViewById(R.id.songsList);
		songsAdapter = new MysongAdapter(this);
		songsList.setAdapter(songsAdapter);
		songsList.setOnItemClickListener(songClickListener);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The row stays selected when a song ends, so the next tap on it calls start and
				// plays it from the beginning without reloading.
				songsAdapter.isPlaying = false;
				songsAdapter.notifyDataSetChanged();
			}
		});
		Users.mySongLikesSync(getApplicationContext());
		IMessage.showPopUp(this, IMessage.MYSONG_WINNING);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	/** Shows the likes that the sync has written since the list was last read. */
	@Override
	protected void onResume() {
		super.onResume();
		songsAdapter.reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps selectedRow, so after returning, a tap on the same row resumes where
		// playback stopped.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			songsAdapter.isPlaying = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Same row as the one loaded: the tap only toggles between pause and play and does not
			// reload the file.
			if (position == songsAdapter.selectedRow) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
			} else {
				try {
					// Reset returns the player to its idle state, which setDataSource needs,
					// whatever was loaded before.
					mPlayer.reset();
					mPlayer.setDataSource(songsAdapter.songs.get(position).getPath());
					mPlayer.prepare();
					mPlayer.start();
					// SelectedRow changes only after prepare and start succeed, so a failed load
					// leaves it unchanged.
					songsAdapter.selectedRow = position;
				} catch (IOException e) {
					Util.showMsgBox("My Songs", "This song can't be played.", MySongActivity.this);
				}
			}
			// Read back from the player rather than assumed, so a failed load shows as not
			// playing.
			songsAdapter.isPlaying = mPlayer.isPlaying();
			songsAdapter.notifyDataSetChanged();
		}
	};
}
