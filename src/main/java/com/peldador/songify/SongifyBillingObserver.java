package com.peldador.songify;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

// -----------------------------------------------------------------------
// Song In-App Billing (IAB) listener class
// Intercepts incoming purchase events from a user-initiated purchase
// or refund/revoke event.
// -----------------------------------------------------------------------

public class SongifyBillingObserver implements IBillingObserver {
	protected Activity mHostActivity = null;
	private Context mAppContext = null;
	
	// -------------------------------------------------------------------
	// Singleton: one observer handles billing events for the entire
	// application.
	// -------------------------------------------------------------------
	private static SongifyBillingObserver _instance = null;
	
	
	// -------------------------------------------------------------------
	// Constructor (PRIVATE)
	// SongifyBillingObserver()
	// 
	// Registers this observer with the BillingController, using the
	// specified context's application context as our context reference,
	// and starts the billing support check.
	// -------------------------------------------------------------------
	private SongifyBillingObserver(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// a possibly short-lived activity for the life of the process.
		mAppContext = context.getApplicationContext();
		// Registration happens before the support check so that the onBillingChecked result is
		// delivered to this observer.
		BillingController.registerObserver(this);
		BillingController.checkBillingSupported(context);
	}


	// -------------------------------------------------------------------
	// Method
	// init(Context)
	//
	// Creates the shared observer instance if it doesn't exist yet.
	// -------------------------------------------------------------------
	public static synchronized void init(Context context) {
		// Synchronized so that concurrent first calls create and register only one observer; later
		// calls ignore their context.
		if(_instance == null) {
			_instance = new SongifyBillingObserver(context);
		}
	}


	// -------------------------------------------------------------------
	// Method
	// prepareToPurchase()
	//
	// Initializes the observer if needed and prepares it to be able to
	// "open" a Purchase Intent from the Google Play server, by
	// pre-staging the Activity to start the intent from.
	// -------------------------------------------------------------------
	public static void prepareToPurchase(Activity context) {
		// init() runs first, so _instance is non-null on the next line even if nothing created it
		// earlier.
		init(context);
		
		// Kept as the activity for the next purchase intent; each call replaces the previous one,
		// and it is never cleared here.
		_instance.mHostActivity = context;
	}
	

	// -------------------------------------------------------------------
	// Handler
	// onBillingChecked(boolean)
	//
	// Handles the result of the billing support check. If billing is
	// supported, transactions are restored once (unless already done);
	// otherwise the user is shown a notice that on-device purchases
	// aren't supported by this device.
	// -------------------------------------------------------------------
	@Override
	public void onBillingChecked(boolean supported) {
		if(supported == true) {
			// The restore is requested only until onTransactionsRestored has stored the flag; a
			// failed restore leaves the flag false, so it is retried on the next check.
			if(isTransactionsRestored() == false) {
				BillingController.restoreTransactions(mAppContext);
			}
		} else {
			Toast.makeText(mAppContext,"Android billing not supported", Toast.LENGTH_SHORT).show();
			FlurryAgent.logEvent("Android billing not supported");
		}
	}
	
	

	// -------------------------------------------------------------------
	// Handler
	// onPurchaseStateChanged()
	// 
	// Looks up the purchased coins pack. If `state` is PURCHASED, the
	// pack's coins are added to the user, ads are disabled and the
	// purchase is confirmed with Google Play. REFUNDED and CANCELLED
	// states are only logged.
	// -------------------------------------------------------------------
	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		CoinPack cpack = null;
		Map<String,String> params = new HashMap<String, String>();
		params.put("Coins Pack", itemId);
		cpack = CoinsAdapter.getCoinsPackById(itemId, CoinsAdapter.getAllCoinsPack());
		if (cpack != null) {
			// The new balance is computed before the state is known, but it is only written for
			// PURCHASED. For example, 50 held plus a 100-coin pack gives 150.
			int newCoins = Users.getUserCoins(mAppContext);
			newCoins += cpack.getAmount();
			if (state == Transaction.PurchaseState.PURCHASED) {
				// Both writes must succeed before the purchase is confirmed. If setUserCoins
				// succeeds but setAdsFree fails, the coins stay written, yet the notification is
				// not confirmed.
				if (Users.setUserCoins(newCoins, mAppContext) && Users.setAdsFree(mAppContext)) {
					Users.trackCoinStat(1, cpack.getAmount(), mAppContext);
					CoinsActivity.updateCoins(Users.getUserCoins(mAppContext));
					Users.syncCoinsStylesWithServer(mAppContext);
					// Confirmation comes last, after the local coin and ads-free writes, so a
					// failed write leaves the notification unconfirmed.
					BillingController.confirmNotifications(mAppContext, itemId);
					
					Log.i("Songify", "Told BillingController to confirm purchase (" + itemId + ")" + " with GooglePlay.");
					FlurryAgent.logEvent("Coins Pack Purchase", params);
				} else {
					Log.w("Songify", "Failed to write new coins to user prefs!");
					FlurryAgent.logEvent("Coins Pack failed write to preferences", params);
				}
			} else if (state == Transaction.PurchaseState.REFUNDED) {
				FlurryAgent.logEvent("Coins Pack Refunded", params);
			} else if (state == Transaction.PurchaseState.CANCELLED) {
				FlurryAgent.logEvent("Coins Pack Canceled", params);
			}
		} else {
			// Item ids missing from the coins pack list are logged and never confirmed, whatever
			// their state.
			Log.w("Songify", itemId +  " FAILED Identificated itemID");
			FlurryAgent.logEvent("Coins Pack Failed Identificated itemID", params);
		}
		
	}


	// -------------------------------------------------------------------
	// Handler
	// onRequestPurchaseResponse()
	//
	// Logs the response. If 'result' is RESULT_ERROR or
	// RESULT_USER_CANCELED, the response is also reported to Flurry.
	// -------------------------------------------------------------------
	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		Log.i("Songify", "SongifyBillingObserver onRequestPurchaseResponse()");
		Log.i("Songify", "  itemId: " + itemId + " ResponseCode: " + response.toString());
		// Only RESULT_ERROR and RESULT_USER_CANCELED are reported to Flurry; every other code is
		// only written to the log.
		if(response.equals(BillingRequest.ResponseCode.RESULT_ERROR) ||
			response.equals(BillingRequest.ResponseCode.RESULT_USER_CANCELED)) {
			Map<String,String> params = new HashMap<String, String>();
			params.put("Coins Pack", itemId);
			params.put("response", response.toString());
			FlurryAgent.logEvent("Purchase response code", params);
		}
	}


	// -------------------------------------------------------------------
	// Handler
	// onPurchaseIntent()
	//
	// Launches the PendingIntent payload provided by the Google Play API
	// from the 'mHostActivity' staged in prepareToPurchase().
	// -------------------------------------------------------------------
	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		// mHostActivity is null until prepareToPurchase has been called; in that case the purchase
		// intent is dropped and only a warning is logged.
		if(mHostActivity != null) {
			BillingController.startPurchaseIntent(mHostActivity, purchaseIntent, null);
		} else {
			Log.w("Songify","SongifyBillingObserver received onPurchaseIntent, but has no Activity context reference!");
		}
	}
	
	
	// -------------------------------------------------------------------
	// Property Getter
	// isTransactionsRestored()
	//
	// Returns TRUE if the shared preferences record that
	// onTransactionsRestored() has been reached at least once.
	// -------------------------------------------------------------------
	protected static final String KEY_TRANSACTIONS_RESTORED = "net.robotmedia.billing.transactionsRestored";
	/**
	 * This flag lives in the default shared preferences, so it survives restarts and is shared
	 * with anything else that reads the same key.
	 */
	public boolean isTransactionsRestored() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        return prefs.getBoolean(KEY_TRANSACTIONS_RESTORED, false);
	}

	// -------------------------------------------------------------------
	// Handler
	// onErrorRestoreTransactions(BillingRequest.ResponseCode)
	//
	// Restore failures are ignored.
	// -------------------------------------------------------------------
	@Override
	public void onErrorRestoreTransactions(BillingRequest.ResponseCode code) {
	}


	// -------------------------------------------------------------------
	// Handler
	// onTransactionsRestored()
	//
	// Records in the shared preferences that transactions have been
	// restored, so the restore isn't requested again.
	// -------------------------------------------------------------------
	@Override
	public void onTransactionsRestored() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_TRANSACTIONS_RESTORED, true);
        // commit() writes synchronously, so the flag is stored before this handler returns.
        edit.commit();
	}

}
