/*
 * Defines the contract for a billing backend: activity lifecycle hooks, price lookup and purchase
 * requests. Outcomes are reported asynchronously through the nested BillingListener callbacks.
 */
package com.peldador.android.purchases;

import java.util.Set;

public interface BillingInterface {

	boolean checkBillingSupported();

	void requestPurchase(String productId);

	void onActivityCreate();

	void onActivityStart();

	void onActivityStop();

	void onActivityDestroy();

	String getItemPrice(String productId);

	void setListener(BillingListener listener);

	void retrieveItemPrices(Set<String> ids);

	public interface BillingListener {
		void onBillingSupported(boolean supported);

		void onPurchaseState(boolean success);

		void onPricesAvailable(boolean ok);
	}
}
