/*
 * Drives the coins store the way a user reaches it, from the main screen through the styles store,
 * and checks its list, paid and unpaid purchases, the network check, offer-wall coins and the
 * billing alert. setUp prepares the device with Host.device, which clears the app's static state,
 * so each test starts from a fresh store holding 15 coins. openCoinsStore and buyPack are shared
 * with other tests.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import net.robotmedia.billing.BillingAlert;
import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(HostRunner.class)
public class CoinsTest {
	private Application app;
	private CoinsActivity coins;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
		coins = openCoinsStore();
	}

	/** Main screen, styles store, then the coins store through the coin count. */
	static CoinsActivity openCoinsStore() throws Exception {
		// Host.startNext builds each activity from the last intent the app sent, so the clicks and
		// the starts must alternate in this order.
		SongifyActivity main = MainScreenTest.launch();
		main.findViewById(R.id.butStyles).performClick();
		StylesActivity styles = Host.startNext();
		styles.findViewById(R.id.coinCount).performClick();
		return Host.startNext();
	}

	/** Taps the pack and confirms the purchase. */
	static void buyPack(CoinsActivity coins, int position) {
		((ListView) coins.findViewById(R.id.listCoins)).performItemClick(null, position, position);
		// The confirmation shown after the tap is the latest alert dialog; the message is checked
		// against the $2.99 price, so this helper fits only packs with that price.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to buy for $2.99 ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the positive button posted to the main looper, so the purchase
		// outcome is applied before the caller checks balances.
		Host.idle();
	}

	@Test
	public void packsAreListed() {
		TextView title = (TextView) Host.row(coins, R.id.listCoins, 0).findViewById(R.id.coinsPackTitle);
		assertEquals("Mini Pack: 200 Coins", title.getText().toString());
		assertEquals("15", ((TextView) coins.findViewById(R.id.coinCount)).getText().toString());
	}

	@Test
	public void googleBillingGivesCoinsOnlyWhenPaid() throws Exception {
		// No purchase answer is queued for this first attempt, so the balance stays at 15 and ads
		// stay on.
		buyPack(coins, 0);
		assertEquals(15, Users.getUserCoins(app));
		assertFalse(Users.getAdsFree(app));

		// Queues a PURCHASED state for the next request; the second buy then adds 220 coins (15 to
		// 235), turns ads off and confirms the notification for the pack's product id.
		BillingController.answerNextPurchase(Transaction.PurchaseState.PURCHASED);
		buyPack(coins, 0);
		assertEquals(235, Users.getUserCoins(app));
		assertTrue(Users.getAdsFree(app));
		assertEquals("sh.khu.songify.coins.min", BillingController.getConfirmedNotifications().get(0));
		// The on-screen count must follow the new balance without the store being reopened.
		assertEquals("235", ((TextView) coins.findViewById(R.id.coinCount)).getText().toString());
	}

	@Test
	public void buyingNeedsTheNetwork() {
		// With no active network, the tap must stop at the warning dialog before any purchase
		// starts.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ListView) coins.findViewById(R.id.listCoins)).performItemClick(null, 0, 0);
		assertEquals("You must connect to the Internet in order to buy coins.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void coinsEarnedOnTheOfferWallArriveOnReturn() throws Exception {
		Users.setFirstSync(app);
		coins.findViewById(R.id.imgEarnFree).performClick();
		// The server credits 100 coins to this device's UDID while the app is away.
		Host.backend().addBonusCoins(Util.getUDID(app), 100);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(coins); // the offer wall opens
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(coins); // and closes
		// The coins arrive through a fetch on return, so the test polls until the 15 starting
		// coins become 115.
		Host.waitFor(() -> Users.getUserCoins(app) == 115);
	}

	@Test
	public void billingAlertOpensTheStore() throws Exception {
		BillingAlert.show(app, "In-app billing is not available.");
		// BillingAlert.show starts an activity, which startNext then builds so that its dialog
		// appears.
		BillingAlert alert = Host.startNext();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Play Store", shadowOf(dialog).getTitle().toString());
		assertEquals("In-app billing is not available.", shadowOf(dialog).getMessage().toString());
		// The neutral button leads to the store: after idle, the alert activity's next started
		// intent carries the market search URI.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		Intent store = shadowOf(alert).getNextStartedActivity();
		assertEquals("market://search", store.getDataString());
	}
}
