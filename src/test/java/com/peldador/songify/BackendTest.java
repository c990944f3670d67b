/*
 * Runs the app against Host's test backend and checks what it posts: user registration, the coin
 * and style sync across a reinstall, the email prompt, the styles database switch and the install
 * registration. setUp takes the device from Host.device, and the tests poll with Host.waitFor for
 * background work. lastPost picks the newest post for one udid, so tests sharing a backend don't
 * read each other's posts.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class BackendTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
	}

	/**
	 * Scans from the end so the newest matching post wins, and gives null when that udid never
	 * posted.
	 */
	private static Map<String, String> lastPost(String path, String udid) throws Exception {
		List<Map<String, String>> posts = Host.backend().posts(path);
		for (int i = posts.size() - 1; i >= 0; i--) {
			if (udid.equals(posts.get(i).get("udid"))) {
				return posts.get(i);
			}
		}
		return null;
	}

	@Test
	public void startRegistersTheUserOnce() throws Exception {
		MainScreenTest.launch();
		Host.waitFor(() -> Users.getUserId(app) != 0);
		int id = Users.getUserId(app);
		assertEquals(Integer.valueOf(id), Host.backend().userId(Util.getUDID(app)));
		// A second registration returns the same id instead of making a new one.
		assertEquals(id, Users.registerUser(app));
	}

	@Test
	public void firstCoinSyncRestoresWhatTheServerHoldsAndLaterOnesBringBonusCoins() throws Exception {
		// A fresh udid per run keeps this test's posts and server-side coins apart from other
		// runs.
		app.getSharedPreferences(Users.configPath, 0).edit().putString("udid", "device-" + System.nanoTime()).commit();
		String udid = Util.getUDID(app);
		Users.setUserCoins(40, app);
		Users.unlockStyle(8, app);
		Users.syncCoinsStylesWithServer(app);
		Host.waitFor(() -> Users.getFirstSync(app));
		// The first sync sends firstsync=1 and the unlocked style ids as text.
		assertEquals("1", lastPost("coinsync.php", udid).get("firstsync"));
		assertEquals("8", lastPost("coinsync.php", udid).get("styles"));

		// The app is installed again on the same device: the server gives back coins and styles
		app.getSharedPreferences(Users.configPath, 0).edit().clear().putString("udid", udid).commit();
		// Style unlocks live in a separate preferences file, so it is cleared too.
		app.getSharedPreferences(Users.configStyles, 0).edit().clear().commit();
		Users.syncCoinsStylesWithServer(app);
		Host.waitFor(() -> Users.getFirstSync(app));
		// 55 is what the server returns, not the 40 set before the reinstall.
		assertEquals(55, Users.getUserCoins(app));
		assertTrue(Users.isStyleUnlocked(8, app));

		Host.backend().addBonusCoins(udid, 30);
		Users.syncCoinsStylesWithServer(app);
		// 85 is the 55 restored coins plus the 30 bonus coins added on the server.
		Host.waitFor(() -> Users.getUserCoins(app) == 85);
		// Later syncs leave the firstsync field out entirely.
		assertFalse(lastPost("coinsync.php", udid).containsKey("firstsync"));
	}

	@Test
	public void emailPopupAsksAgainUntilTheAddressIsGood() throws Exception {
		SongifyActivity main = MainScreenTest.launch();
		String udid = Util.getUDID(app);
		Users.showEmailPopUp(main, false);
		// The first two addresses are rejected and the prompt comes back, so each pass takes the
		// latest dialog.
		for (String address : new String[] { "", "not an address", "singer@mail.example" }) {
			AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Subscription", shadowOf(popup).getTitle().toString());
			((EditText) shadowOf(popup).getView()).setText(address);
			popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		}
		Host.waitFor(() -> lastPost("trackemail.php", udid) != null);
		assertEquals("singer@mail.example", lastPost("trackemail.php", udid).get("email"));
		// Only the valid address is posted, and only once.
		assertEquals(1, Host.backend().posts("trackemail.php").stream().filter(p -> udid.equals(p.get("udid"))).count());
		assertFalse(Users.getShowEmailPopUp(app)); // not asked again on later launches
		assertFalse(Users.popUpActive);
	}

	@Test
	public void cancellingTheEmailPopupStopsAsking() {
		Users.showEmailPopUp(MainScreenTest.launch(), false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(Users.getShowEmailPopUp(app));
	}

	@Test
	public void stylesDbSyncSwitchesTheDatabaseOnce() throws Exception {
		MainScreenTest.launch();
		// The sync stamps its time after switching the database
		Host.waitFor(() -> !app.getSharedPreferences(Users.configPath, 0).getString("SyncDBLastUpdate", "0").equals("0"));
		String synced = styleDbName();
		assertTrue(new File(android.os.Environment.getDataDirectory() + "/data/com.peldador.songify/databases/" + synced).length() > 1000);

		int syncs = Host.backend().posts("dbsync.php").size();
		StylesDbHelper.remoteSync(app);
		Host.waitFor(() -> Host.backend().posts("dbsync.php").size() > syncs);
		// Gives the repeat sync time to switch the database before checking that the name is
		// unchanged.
		Thread.sleep(500);
		assertEquals(synced, styleDbName());
		// The repeat sync sends its stored time instead of 0.
		assertNotEquals("0", Host.backend().posts("dbsync.php").get(syncs).get("timeup"));
	}

	private String styleDbName() {
		return app.getSharedPreferences(Users.configPath, 0).getString("styledbname", StylesDbHelper.DEFAULT_DB_STYLE_NAME);
	}

	@Test
	public void installIsRegisteredOnTheFirstLaunchOnly() throws Exception {
		int installs = Host.backend().posts("installs").size();
		MainScreenTest.launch();
		// This launch must add exactly one install post.
		Host.waitFor(() -> Host.backend().posts("installs").size() == installs + 1);
		assertEquals("SPONSORPAY_APP_ID_PLACEHOLDER", Host.backend().posts("installs").get(installs).get("appid"));
		// The first-launch flag is cleared once the install is registered.
		assertFalse(Users.getIsFirstLaunch(app));
	}
}
