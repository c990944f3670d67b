// Stand-in (stubs/) for the in-app billing library's controller over Google Play billing, a
// billing service that is not rebuilt. It answers as a store whose user pays nothing: every
// purchase ends cancelled, unless a test's own call to answerNextPurchase says otherwise.
package net.robotmedia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.model.Transaction;

public class BillingController {
	private static final List<IBillingObserver> observers = new ArrayList<IBillingObserver>();
	private static final List<String> confirmed = new ArrayList<String>();
	private static Transaction.PurchaseState nextAnswer = Transaction.PurchaseState.CANCELLED;
	private static String pendingItemId;

	/** For tests only: how the store answers the next purchase. */
	public static void answerNextPurchase(Transaction.PurchaseState state) {
		nextAnswer = state;
	}

	/** The item ids whose purchase notifications were confirmed. */
	public static List<String> getConfirmedNotifications() {
		return confirmed;
	}

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (IBillingObserver observer : observers) {
			observer.onBillingChecked(true);
		}
	}

	/** No purchase was ever made in this store, so there is nothing to restore. */
	public static void restoreTransactions(Context context) {
		for (IBillingObserver observer : observers) {
			observer.onTransactionsRestored();
		}
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm) {
		pendingItemId = itemId;
		PendingIntent purchaseIntent = PendingIntent.getActivity(context, 0,
				new Intent("net.robotmedia.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE);
		for (IBillingObserver observer : observers) {
			observer.onPurchaseIntent(itemId, purchaseIntent);
		}
	}

	/** The store's purchase screen: it answers at once with the purchase's end. */
	public static void startPurchaseIntent(Activity activity, PendingIntent purchaseIntent, Intent intent) {
		String itemId = pendingItemId;
		Transaction.PurchaseState state = nextAnswer;
		nextAnswer = Transaction.PurchaseState.CANCELLED;
		BillingRequest.ResponseCode response = state == Transaction.PurchaseState.PURCHASED
				? BillingRequest.ResponseCode.RESULT_OK : BillingRequest.ResponseCode.RESULT_USER_CANCELED;
		for (IBillingObserver observer : observers) {
			observer.onRequestPurchaseResponse(itemId, response);
			observer.onPurchaseStateChanged(itemId, state);
		}
	}

	public static void confirmNotifications(Context context, String itemId) {
		confirmed.add(itemId);
	}
}
