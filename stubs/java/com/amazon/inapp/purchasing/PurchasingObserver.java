// Stand-in (stubs/) for the Amazon in-app purchasing SDK: the observer the app registers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver {
	public PurchasingObserver(Context context) {
	}

	public abstract void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

	public abstract void onItemDataResponse(ItemDataResponse itemDataResponse);

	public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);

	public abstract void onSdkAvailable(boolean isSandboxMode);
}
