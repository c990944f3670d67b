/*
 * Drives the styles store opened from the main screen: choosing an owned style, downloading a free
 * or paid one, going to the coins store when coins run short, previews, the profile picture, and
 * the checks and failures around buying. A buy taps a row, confirms the dialog and waits for the
 * download queue to empty. The assertions then expect the style unlocked, made the default and
 * paid for out of the starting 15 coins. Server effects are read back from the posts the backend
 * records.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(HostRunner.class)
public class StylesTest {
	// Rows of the store: Free Styles (Pop Ballad 3, Rock Anthem 5), Style Store (Funk Groove 7,
	// free to download; Jazz Club 8, 10 coins; Symphony 9, 50 coins)
	private static final int ROCK = 1, FUNK = 2, JAZZ = 3, SYMPHONY = 4;
	private Application app;
	private StylesActivity styles;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
		SongifyActivity main = MainScreenTest.launch();
		main.findViewById(R.id.butStyles).performClick();
		// Every test starts in the store, with the main screen behind it.
		styles = Host.startNext();
	}

	private void tapRow(int position) {
		((ListView) styles.findViewById(R.id.listStyles)).performItemClick(null, position, position);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private void buyAndWaitForTheDownload(int position) throws Exception {
		tapRow(position);
		// Confirms the latest dialog, which is the buy confirmation for the tapped row.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The download runs off the main thread; an empty queue means it has ended, whether it
		// worked or failed.
		Host.waitFor(() -> DownloadQueue.getCount(app) == 0);
	}

	@Test
	public void pickingAnOwnedStyleMakesItTheDefault() {
		tapRow(ROCK);
		assertEquals(5, Users.getDefaultStyle(app));
		// The default style's row has its buy button disabled.
		assertFalse(Host.row(styles, R.id.listStyles, ROCK).findViewById(R.id.buttonBuy).isEnabled());
	}

	@Test
	public void freeStyleIsDownloadedUnzippedUnlockedAndMadeDefault() throws Exception {
		buyAndWaitForTheDownload(FUNK);
		// After the download, the latest dialog is still the confirmation, which for a free style
		// reads as a gift.
		assertEquals("Lucky day! You get this song for free.", message(dialog()));

		Style funk = StylesDbHelper.getHelper(app).getStyleById(7);
		assertTrue(Users.isStyleUnlocked(7, app));
		assertEquals(7, Users.getDefaultStyle(app));
		assertTrue(funk.isStyleExternal(app));
		// The zip was unpacked into the style's folder on external storage.
		assertTrue(new File(funk.getStyleDir(app) + "funk_groove.txt").exists());
		// A free style costs nothing, so the balance stays at 15.
		assertEquals(15, Users.getUserCoins(app));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File Downloaded: ")); // DownloadReceiver
	}

	@Test
	public void paidStyleTakesItsCoins() throws Exception {
		String udid = Util.getUDID(app);
		buyAndWaitForTheDownload(JAZZ);
		// The latest dialog is the confirmation, which names the 10-coin price.
		assertEquals("Would you like to buy this song for 10 Coins?", message(dialog()));

		// 15 coins less the 10-coin price leaves 5.
		assertEquals(5, Users.getUserCoins(app));
		assertTrue(Users.isStyleUnlocked(8, app));
		assertEquals(8, Users.getDefaultStyle(app));
		// The coin spend is reported to trackcoin.php in the background; the test waits until the
		// last post belongs to this device.
		Host.waitFor(() -> !Host.backend().posts("trackcoin.php").isEmpty()
				&& udid.equals(last(Host.backend().posts("trackcoin.php")).get("udid")));
		Map<String, String> stat = last(Host.backend().posts("trackcoin.php"));
		// The report carries the price and the style's id.
		assertEquals("2", stat.get("type"));
		assertEquals("10", stat.get("coins"));
		assertEquals("8", stat.get("style"));
	}

	private static Map<String, String> last(java.util.List<Map<String, String>> posts) {
		return posts.get(posts.size() - 1);
	}

	@Test
	public void notEnoughCoinsLeadsToTheCoinsStore() throws Exception {
		tapRow(SYMPHONY);
		// Symphony costs 50 coins, more than the 15 held, so a prompt to get coins appears.
		assertEquals("You Need More Bonus Coins", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Activity coins = Host.startNext();
		assertTrue(coins instanceof CoinsActivity);
		// No download is queued when the buy is refused.
		assertEquals(0, DownloadQueue.getCount(app));
	}

	@Test
	public void previewPlaysFromTheAppOrStreamsFromTheServer() throws Exception {
		ToggleButton play = (ToggleButton) Host.row(styles, R.id.listStyles, ROCK).findViewById(R.id.playButton);
		play.performClick();
		// Rock Anthem comes with the app, so its preview starts at once.
		ShadowMediaPlayer player = shadowOf(lastPlayer());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		play = (ToggleButton) Host.row(styles, R.id.listStyles, FUNK).findViewById(R.id.playButton);
		play.performClick();
		// Funk Groove's preview streams from the server, so the player starts only after it is
		// prepared.
		Host.waitFor(() -> shadowOf(lastPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource("http://downloads.example/stylepreview.php?name=funk_groove_preview.ogg"),
				shadowOf(lastPlayer()).getDataSource());
	}

	private android.media.MediaPlayer lastPlayer() throws Exception {
		// mPlayer is private, so reflection reads the player the store is using now.
		java.lang.reflect.Field field = StylesActivity.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (android.media.MediaPlayer) field.get(styles);
	}

	/** The gallery: a media provider that knows one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * The picture's file path, set by the test before the provider is registered.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void profilePictureIsUploadedAndSaved() throws Exception {
		File picture = new File(app.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		styles.findViewById(R.id.profilePicture).performClick();
		// The profile picture opens a pick for result; the test answers it as the gallery would,
		// with one image URI.
		Intent pick = shadowOf(styles).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(styles).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		assertNotNull(Users.getProfilePicture(app));
		String udid = Util.getUDID(app);
		// The upload runs in the background, so the test waits until the server holds a picture
		// for this device.
		Host.waitFor(() -> Host.backend().picture(udid) != null);
	}

	@Test
	public void buyingNeedsNetworkAndStorage() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be put back for the storage check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Host.row(styles, R.id.listStyles, JAZZ).findViewById(R.id.buttonBuy).performClick();
		assertEquals("You must connect to the Internet in order to buy styles.", message(dialog()));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but external storage unmounted, the buy stops at the storage
		// warning.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Host.row(styles, R.id.listStyles, JAZZ).findViewById(R.id.buttonBuy).performClick();
		assertEquals("No storage", shadowOf(dialog()).getTitle().toString());
		// Neither refusal queues a download.
		assertEquals(0, DownloadQueue.getCount(app));
	}

	@Test
	public void failedDownloadTellsTheUserAndUnlocksNothing() throws Exception {
		// With the server stopped, the download of the paid style fails.
		Host.backend().stop();
		try {
			buyAndWaitForTheDownload(JAZZ);
		} finally {
			// Restarted even if the buy throws, so later tests find the server running.
			Host.restartBackend();
		}
		assertEquals("Try downloading style later", message(dialog()));
		assertFalse(Users.isStyleUnlocked(8, app));
		assertEquals(15, Users.getUserCoins(app));
		// Nothing is unlocked, no coins are charged and no zip path is kept for the style.
		assertNull(StylesDbHelper.getHelper(app).getStyleById(8).getPathToZip(app));
	}
}
