/*
 * Shows the user's avatar, coin balance and the list of purchasable coin packs, and lets the user
 * buy a pack or open free-coin offers. Tapping a pack while online opens a confirm dialog. Its Buy
 * button routes the purchase either to the Google billing controller or, on the Amazon market, to
 * an AmazonBilling instance created in onCreate, whose lifecycle follows the activity's start,
 * stop and destroy callbacks. After the free offers are shown, the next resume syncs coins and
 * styles with the server once.
 */
package com.peldador.songify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.peldador.android.purchases.AmazonBilling;
import com.peldador.android.purchases.BillingInterface;
import com.peldador.android.utils.MarketUtils;
import com.tapjoy.TapjoyConnect;

import net.robotmedia.billing.BillingController;

public class CoinsActivity extends TrackedActivity {

	ImageView profilePicture;
	ListView coinsList;
	/**
	 * Static so that updateCoins can reach it without an instance. It points at the view of the
	 * most recently created activity, until that activity is destroyed.
	 */
	static TextView coinsBalance;
	/**
	 * Set when the offers screen is opened, so onResume knows the user is returning from it and a
	 * server sync is due.
	 */
	private boolean isTapJoyShow=false;

	private CoinsAdapter coinsAdapter;
	
    private BillingInterface mBillingInterface;
    private CoinPacksBillingListener mListener;
    
	public static void launch(Context context) {
		Intent intent = new Intent(context, CoinsActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coins);

		// Set up profile picture
		profilePicture = (ImageView) findViewById(R.id.profilePicture);

		String pPicturePath = Users.getProfilePicture(getApplicationContext());
		// With no stored picture path the grey avatar drawable is used with rounded corners; a
		// stored path is decoded from file as is.
		if (pPicturePath == null) {
			Bitmap bitmap = Util.getRoundedCornerBitmap(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.grey_avatar), 50);
			profilePicture.setImageBitmap(bitmap);
		} else {
			Bitmap yourSelectedImage = BitmapFactory.decodeFile(pPicturePath);
			profilePicture.setImageBitmap(yourSelectedImage);
		}

		// Set up coins balance
		coinsBalance = (TextView) findViewById(R.id.coinCount);
		coinsBalance.setText(Integer.toString(Users
				.getUserCoins(getApplicationContext())));

		// set up coins list
		coinsList = (ListView) findViewById(R.id.listCoins);
		coinsList.setTextFilterEnabled(true);
		coinsAdapter = new CoinsAdapter(this);
		coinsList.setAdapter(coinsAdapter);

		coinsList.setOnItemClickListener(coinsClickListener);
		
	       // Set up support for Amazon in-app billing - if any
        mBillingInterface = null;
        // Only the Amazon market gets a billing object and listener here; on the Google market
        // mBillingInterface stays null and each lifecycle forwarding below is skipped.
        if (MarketUtils.getApplicationMarket(this) == MarketUtils.Market.AMAZON) {
            mBillingInterface = new AmazonBilling(this);
            mListener = new CoinPacksBillingListener();
            mBillingInterface.setListener(mListener);
            
            mBillingInterface.onActivityCreate();
        }
    }
	
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        if (mBillingInterface != null)
            mBillingInterface.onActivityStart();
    }

	@Override
	protected void onResume() {
		super.onResume(); 
		
		if(isTapJoyShow) {
			Users.syncCoinsStylesWithServer(getApplicationContext());
			// Cleared so the sync happens once per visit to the offers screen, not on every
			// resume.
			isTapJoyShow = false;
		}

	}
	
    @Override
    protected void onStop() {
        super.onStop();
        if (mBillingInterface != null)
            mBillingInterface.onActivityStop();
        FlurryAgent.onEndSession(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBillingInterface != null)
			mBillingInterface.onActivityDestroy();
		// Drops the static reference so that updateCoins does nothing afterwards and the destroyed
		// activity's view is not held by the class.
		coinsBalance = null;
	}

	/**
	 * Offers open only with a network connection; otherwise a message box explains why and the
	 * resume sync flag is left unset.
	 */
	public void tapEarnFreeCoins(View view) {
		if(Util.isNetworkAvailable(getApplicationContext())) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
			isTapJoyShow = true;
			FlurryAgent.logEvent("Coins free button taped");
		} else {
			Util.showMsgBox("Unable to Connect","You must connect to the Internet in order to earn free coins.",this);
		}
	}

	private AdapterView.OnItemClickListener coinsClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			if(Util.isNetworkAvailable(getApplicationContext())) {
			
				// getItem returns null, so the pack is read straight from the adapter's list by
				// row position.
				final CoinPack cpack = coinsAdapter.coinsPack
						.get(position);

				AlertDialog.Builder alert = new AlertDialog.Builder(
						CoinsActivity.this);

				alert.setTitle(cpack.getName() + " Coins Pack");
				alert.setMessage("Would you like to buy for " + cpack.getPrice() + " ?")
						.setCancelable(false)
						.setPositiveButton("Buy",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int id) {
                                        // The market decides the billing path at tap time. Market
                                        // has only GOOGLE and AMAZON, so the else branch is the
                                        // Amazon case, for which onCreate created
                                        // mBillingInterface.
                                        if (MarketUtils.getApplicationMarket(CoinsActivity.this).equals(MarketUtils.Market.GOOGLE)) {
                                            Log.i("Songify", "Using Google billing interface to request purchase of pack with id " + cpack.getIdentifier());
                                            SongifyBillingObserver.prepareToPurchase(CoinsActivity.this);
    										BillingController.requestPurchase(getApplicationContext(), cpack.getIdentifier(), false);
                                        } else {
                                            Log.i("Songify", "Using Amazon billing interface to request purchase of pack with id " + cpack.getIdentifier());
                                            mBillingInterface.requestPurchase(cpack.getIdentifier());
                                        }
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				alert.show();
			} else {
				Util.showMsgBox("Unable to Connect","You must connect to the Internet in order to buy coins.",CoinsActivity.this);
			}
		}
	};

	
    private class CoinPacksBillingListener implements BillingInterface.BillingListener {

        @Override
        public void onBillingSupported(boolean supported) {
            // Not used
        }

        @Override
        public void onPurchaseState(boolean success) {
            // Only failures are reported; a successful purchase shows nothing here.
            if (!success) {
                Toast.makeText(CoinsActivity.this,
                             "Purchase failed",
                             1000).show();
            }
        }

        @Override
        public void onPricesAvailable(boolean success) {
            // Not used
        }
    }

	
	/**
	 * Does nothing while no coins screen holds the balance view.
	 */
	public static void updateCoins(int coins) {
		if(coinsBalance !=null) {
			coinsBalance.setText(Integer.toString(coins));
		}
	}
	
	public void backToMain(View view) {
		// Takes a View so it can serve as a click handler; it acts as if the back key were
		// pressed.
		super.onBackPressed();
	}

	

}
