/*
 * Implements the billing contract on top of the Amazon in-app purchasing SDK. Requests go out
 * through PurchasingManager, and their results come back later to AmazonPurchaseObserver, which
 * hands each response to an AsyncTask so that the work runs off the main thread. The item data
 * task fills the shared price cache, and getItemPrice reads from it. The purchase task credits
 * coins and reports the result to the listener. setListener and onActivityCreate must run before
 * any responses arrive, and onActivityStart must register the observer before any requests are
 * made.
 */
package com.peldador.android.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;
import com.flurry.android.FlurryAgent;
import com.peldador.songify.CoinPack;
import com.peldador.songify.CoinsActivity;
import com.peldador.songify.CoinsAdapter;
import com.peldador.songify.Users;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AmazonBilling implements BillingInterface {

	private static final String TAG = AmazonBilling.class.getName();
	private Activity mActivity;
	private BillingListener mListener;
	/**
	 * Maps each SKU to a display price. The background item data task writes it and getItemPrice
	 * reads it, so every access locks on the map itself.
	 */
	private HashMap<String, String> mPrices;

	/**
	 * A Handler is bound to the looper of the thread that creates it, so listener calls posted
	 * here run on the thread that called onActivityCreate.
	 */
	private Handler mHandler;

	public AmazonBilling(Activity activity) {
		mActivity = activity;
		mPrices = new HashMap<String, String>();
	}

	@Override
	public void requestPurchase(String productId) {
		Log.d(TAG, "Requesting purchase of " + productId);
		// Only a request ID comes back here. The purchase result arrives later through
		// onPurchaseResponse on the registered observer.
		String requestId = PurchasingManager.initiatePurchaseRequest(productId);
		Log.d(TAG, "PurchasingManager.initiatePurchaseRequest : " + requestId);
	}

	/**
	 * Calls the listener synchronously before returning, so setListener must have been called
	 * first or mListener is null.
	 */
	@Override
	public boolean checkBillingSupported() {
		// Always true for Amazon
		mListener.onBillingSupported(true);
		return true;
	}

	@Override
	public void onActivityCreate() {
		// Create a new handler to allow us to update the UI from AsyncTasks
		mHandler = new Handler();
	}

	@Override
	public void onActivityStart() {
		// Create a new purchase observer and register it
		AmazonPurchaseObserver observer = new AmazonPurchaseObserver(mActivity);
		// Each call registers a fresh observer instance. The SDK then reports onSdkAvailable,
		// which starts the user ID request.
		PurchasingManager.registerObserver(observer);
	}

	@Override
	public void onActivityStop() {

	}

	@Override
	public void onActivityDestroy() {

	}

	@Override
	public String getItemPrice(String productId) {
		synchronized (mPrices) {
			String price = mPrices.get(productId);
			// SKUs that are unknown, or not yet loaded by retrieveItemPrices, get the placeholder
			// instead of null.
			if (price == null) {
				price = "N/A";
			}
			return price;
		}
	}

	@Override
	public void setListener(BillingListener listener) {
		mListener = listener;
	}

	@Override
	public void retrieveItemPrices(Set<String> ids) {
		// Use the Purchasing Manager interface to request ItemData.
		// This call will trigger an ItemDataResponse.
		Log.d(TAG, "Getting item data!!!");
		// The result comes back to onItemDataResponse, which caches the prices and then calls
		// onPricesAvailable.
		PurchasingManager.initiateItemDataRequest(ids);
	}

	/**
	 * Logs the Amazon user ID once the user ID request has completed.
	 */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			GetUserIdResponse response = params[0];
			boolean ok = false;
			if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				String currentUserId = response.getUserId();
				Log.i(TAG, "User ID : " + currentUserId);
				ok = true;
			} else {
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
			}
			return ok;
		}

	}

	/**
	 * Stores the prices of the returned items and notifies the listener on the handler's thread.
	 */
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

		@Override
		protected Void doInBackground(ItemDataResponse... params) {
			boolean ok = false;
			final ItemDataResponse response = params[0];
			// A FAILED status, or any status not listed here, leaves ok false, so no prices are
			// stored but the listener is still notified.
			switch (response.getItemDataRequestStatus()) {
			case SUCCESSFUL: {
				ok = true;
			}
				break;

			case FAILED: {
				ok = false;
			}
				break;

			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: {
				// Get unavailable SKUs
				Set<String> unavailableSkus = response.getUnavailableSkus();
				for (String s : unavailableSkus) {
					Log.e(TAG, "Unavailable SKU:" + s);
				}
				ok = true;
			}
				break;
			}
			if (ok) {
				for (String sku : response.getItemData().keySet()) {
					Item item = response.getItemData().get(sku);
					synchronized (mPrices) {
						// The stored value prefixes a dollar sign to the SDK price, so a price of
						// 0.99 is cached as "$0.99".
						mPrices.put(item.getSku(), "$" + item.getPrice());
					}
					Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
							item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()));
				}
			}

			// The anonymous Runnable can only capture an effectively final variable, and ok is
			// reassigned above, so a final copy is needed.
			final boolean _ok = ok;
			// This runs on a worker thread, so the listener call is posted to mHandler. If
			// onActivityCreate has not run yet, mHandler is null and this throws.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onPricesAvailable(_ok);
				}
			});

			return null;
		}

	}

	/**
	 * Credits the purchased coins pack to the user and reports the purchase result to the listener.
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(PurchaseResponse... params) {
			PurchaseResponse response = params[0];
			boolean ok = false;
			switch (response.getPurchaseRequestStatus()) {
			case SUCCESSFUL: {
				// Grant entitlement to the user.
				Receipt receipt = response.getReceipt();
				final String itemId = receipt.getSku();
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Coins Pack", itemId);
				// Returns null when the purchased SKU matches none of the known coin packs. That
				// case is logged and reported as a failure.
				CoinPack coinsPack = CoinsAdapter.getCoinsPackById(itemId, CoinsAdapter.getAllCoinsPack());

				if (coinsPack != null) {
					// The new balance is the stored balance plus the pack amount. For example, 100
					// coins plus a 500-coin pack gives 600.
					int coins = Users.getUserCoins(mActivity) + coinsPack.getAmount();

					// Both writes must succeed. Short-circuiting skips setAdsFree if setUserCoins
					// fails, and stats tracking and the server sync only happen on success.
					if (Users.setUserCoins(coins, mActivity) && Users.setAdsFree(mActivity)) {
						Users.trackCoinStat(1, coinsPack.getAmount(), mActivity);
						Users.syncCoinsStylesWithServer(mActivity);
						FlurryAgent.logEvent("Coins Pack Purchase", articleParams);
						ok = true;
					} else {
						Log.w("Songify", "Failed to write new coins to user prefs!");
						FlurryAgent.logEvent("Coins Pack failed write to preferences", articleParams);
					}
				} else {
					Log.w("Songify", itemId + " FAILED Identificated itemID");
					FlurryAgent.logEvent("Coins Pack Failed Identificated itemID", articleParams);
				}

			}
				break;

			case FAILED: {
				Log.v(TAG, "Failed purchase for request " + response.getRequestId());
			}
				break;

			case INVALID_SKU: {
				Log.v(TAG, "Invalid Sku for request " + response.getRequestId());
			}
				break;
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A result of false covers the FAILED and INVALID_SKU statuses, an unknown pack, and
			// failed preference writes.
			if (result) {
				mListener.onPurchaseState(true);
			} else {
				mListener.onPurchaseState(false);
			}
			CoinsActivity.updateCoins(Users.getUserCoins(mActivity));
		}
	}

	public class AmazonPurchaseObserver extends PurchasingObserver {

		public AmazonPurchaseObserver(Context context) {
			super(context);
		}

		@Override
		public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {

			Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
			Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
			Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
			// Only the user ID task logs this response. Nothing else in this class uses the ID.
			new GetUserIdAsyncTask().execute(getUserIdResponse);

		}

		@Override
		public void onItemDataResponse(ItemDataResponse itemDataResponse) {
			Log.v(TAG, "onItemDataResponse recieved");
			Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
			Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
			new ItemDataAsyncTask().execute(itemDataResponse);
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			Log.v(TAG, "onPurchaseResponse recieved");
			Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
			new PurchaseAsyncTask().execute(purchaseResponse);
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode) {
			Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
			// The user ID result arrives at onGetUserIdResponse, where it is only logged.
			String userId = PurchasingManager.initiateGetUserIdRequest();
			Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode + " - " + userId);
		}

	}

}
