/*
 * Covers the in-app messages and push notices. Messages come from the server when the main screen
 * starts and replace the seeded default. They are stored with show counts and appear as a popup at
 * screen turns such as STUDIO and PLAYBACK, under a frequency rule. A Try It tap opens a URL or
 * the styles store and reports the view to imessages.php; views() reads back the posts the backend
 * records. The push tests check the registration post to c2dm.php, and the toast and notification
 * that a pushed message gives.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class MessagesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
	}

	/** The main screen, once the messages of the server have been fetched. */
	private SongifyActivity launchAndFetch() throws Exception {
		SongifyActivity main = MainScreenTest.launch();
		// Message 12 is among those the server sends, so its presence shows the fetch has been
		// stored.
		Host.waitFor(() -> new IMessageDbHelper(app).getMsg(12) != null);
		return main;
	}

	/** The in-app message popup on screen, if any. */
	private static Dialog popup() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The popup is told apart from other dialogs by its Try It button, and it must still
			// be showing.
			if (dialog.isShowing() && dialog.findViewById(R.id.buttonTryIt) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static List<Map<String, String>> views() throws Exception {
		return Host.backend().posts("imessages.php");
	}

	@Test
	public void defaultMessageIsSeededOnce() {
		IMessage.initWithDefaultMessages(app);
		// A second seeding call must not add the default twice.
		IMessage.initWithDefaultMessages(app);
		List<IMsg> msgs = new IMessageDbHelper(app).getAllMsgs();
		assertEquals(1, msgs.size());
		assertEquals(1, msgs.get(0).getIdefault());
	}

	@Test
	public void newMessagesReplaceTheOldAndAreTriedFirst() throws Exception {
		// Cleared first, so the test can see the fetch set it again.
		IMessage.setTryItFirst(false, app);
		launchAndFetch();
		IMessageDbHelper db = new IMessageDbHelper(app);
		// The server's reply leaves exactly two messages, 11 and 12.
		Host.waitFor(() -> db.getMsgsCount() == 2);
		assertNull(db.getMsg(100000001)); // the default
		assertNull(db.getMsg(13)); // shown no more
		assertEquals("Sing over a brand new funk style, free for a short time.", db.getMsg(11).getDescription());
		assertTrue(IMessage.getTryItFirst(app));
		// The frequency the server sent is stored as well.
		assertEquals(3, IMessage.getMsgFrequentlyShow(app));
	}

	@Test
	public void syncKeepsShowCounts() throws Exception {
		launchAndFetch();
		// Sets message 11's show count to 2 before the next start syncs the same messages again.
		IMessage.setMsgShowCount(11, 2, 0, app);
		int fetches = views().size();
		MainScreenTest.launch(); // the next start syncs: same timestamp
		// Waits for at least two more posts than before, so the second start's sync has reached
		// the server.
		Host.waitFor(() -> views().size() > fetches + 1);
		// The reply is stored after the post, so a short pause lets that finish before the count
		// is read.
		Thread.sleep(500);
		// The sync keeps the local count of 2 instead of resetting it.
		assertEquals(2, new IMessageDbHelper(app).getMsg(11).getShowCount());
	}

	@Test
	public void popupFollowsTheFrequencyRuleAndTryItOpensTheUrl() throws Exception {
		SongifyActivity main = launchAndFetch(); // its first STUDIO turn counted one
		assertTrue(IMessage.showPopUp(main, IMessage.STUDIO)); // tried first
		Dialog popup = popup();
		assertEquals("Sing with friends", ((TextView) popup.findViewById(R.id.msgTitle)).getText().toString());
		// The next three STUDIO turns must all be refused.
		for (int turn = 0; turn < 3; turn++) {
			assertFalse(IMessage.showPopUp(main, IMessage.STUDIO)); // then only every few turns
		}

		popup.findViewById(R.id.buttonTryIt).performClick();
		// Try It on message 12 opens its URL through a view intent.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://songs-backend.example/friends", browser.getDataString());
		assertEquals(1, new IMessageDbHelper(app).getMsg(12).getShowCount());
		// The view report is sent in the background; the last post must carry the message id and
		// type 1 for a try.
		Host.waitFor(() -> "12".equals(views().get(views().size() - 1).get("id")));
		assertEquals("1", views().get(views().size() - 1).get("type")); // tried
	}

	@Test
	public void tryItAfterASongOpensTheStylesStore() throws Exception {
		SongifyActivity main = launchAndFetch();
		// A half-second tone is enough to make a song, after which message 11 pops up.
		MainScreenTest.sing(main, Host.tone(880, 0.5, 0.5));
		Host.waitFor(() -> popup() != null);
		assertEquals("Funk Groove is here", ((TextView) popup().findViewById(R.id.msgTitle)).getText().toString());

		popup().findViewById(R.id.buttonTryIt).performClick();
		Host.idle();
		// For a style message, Try It opens the styles store instead of a browser.
		assertTrue(Host.startNext() instanceof StylesActivity);
		assertEquals(1, new IMessageDbHelper(app).getMsg(11).getShowCount());
		Host.waitFor(() -> "11".equals(views().get(views().size() - 1).get("id")));
		assertEquals("1", views().get(views().size() - 1).get("type"));
	}

	@Test
	public void messageForAnUnlockedStyleIsNotShown() throws Exception {
		SongifyActivity main = launchAndFetch();
		Users.unlockStyle(7, app); // Funk Groove, which message 11 offers
		// With the offered style already owned, the popup is refused at the PLAYBACK turn and none
		// appears.
		assertFalse(IMessage.showPopUp(main, IMessage.PLAYBACK));
		assertNull(popup());
	}

	@Test
	public void pushRegistrationReachesTheServer() throws Exception {
		MainScreenTest.launch();
		// Runs the registration service that the launch started, as the system would.
		Host.runStartedServices();
		String udid = Util.getUDID(app);
		Host.waitFor(() -> Host.backend().posts("c2dm.php").stream().anyMatch(post -> udid.equals(post.get("udid"))));
		Map<String, String> registration = Host.backend().posts("c2dm.php").stream()
				.filter(post -> udid.equals(post.get("udid"))).findFirst().get();
		// The posted registration must carry the id the push library holds for the app, with
		// pushes enabled.
		assertEquals(com.google.android.c2dm.C2DMessaging.getRegistrationId(app), registration.get("c2dmid"));
		assertEquals("1", registration.get("enabled"));
	}

	@Test
	public void pushMessageGivesAToastAndANotification() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New styles are in!");
		// Delivers a push intent straight to the receiver service, carrying the text to show.
		C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class, push).create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) receiver.getSystemService(Application.NOTIFICATION_SERVICE);
		// The notification may come after startCommand returns, so the test waits for it before
		// checking the toast and the notification text.
		Host.waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals("New styles are in!", ShadowToast.getTextOfLatestToast());
		assertEquals("New styles are in!", shadowOf(shadowOf(notifications).getNotification(C2DMReceiver.NOTIFICATIONID)).getContentText());
	}
}
