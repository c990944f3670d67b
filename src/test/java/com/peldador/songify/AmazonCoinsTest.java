/*
 * Checks on the Amazon build that buying the first coin pack adds coins and turns off ads only
 * when the purchase succeeds. The first attempt has no prepared answer and must end with a failure
 * toast, 15 coins and ads still on. After answerNextPurchase marks the next purchase successful,
 * the same pack must raise the balance and set the ads-free flag.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.peldador.android.utils.MarketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The Amazon build only (mvn test -Pamazon): coins bought through Amazon in-app purchasing. */
@RunWith(HostRunner.class)
public class AmazonCoinsTest {

	@Test
	public void amazonBillingGivesCoinsOnlyWhenPaid() throws Exception {
		Application app = Host.device();
		assertEquals(MarketUtils.Market.AMAZON, MarketUtils.getApplicationMarket(app));
		CoinsActivity coins = CoinsTest.openCoinsStore();

		CoinsTest.buyPack(coins, 0);
		Host.waitFor(() -> "Purchase failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, Users.getUserCoins(app));
		assertFalse(Users.getAdsFree(app));

		PurchasingManager.answerNextPurchase(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
		CoinsTest.buyPack(coins, 0);
		TextView balance = (TextView) coins.findViewById(R.id.coinCount);
		// 235 is the 15 starting coins plus 220 from pack 0, and the label and the stored count
		// must both show it.
		Host.waitFor(() -> "235".equals(balance.getText().toString()));
		assertEquals(235, Users.getUserCoins(app));
		assertTrue(Users.getAdsFree(app));
	}
}
