// Stand-in (stubs/) for the Amazon in-app purchasing SDK, a billing service that is not rebuilt.
// It answers on the main thread as a store whose user pays nothing: a purchase FAILED unless a
// test's own call to answerNextPurchase says otherwise; item data comes only from a catalogue
// that a test sets; there is no signed-in user.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager {
	private static PurchasingObserver observer;
	private static final Map<String, Item> catalogue = new HashMap<String, Item>();
	private static PurchaseResponse.PurchaseRequestStatus nextAnswer = PurchaseResponse.PurchaseRequestStatus.FAILED;

	/** For tests only: the items the store sells. */
	public static void setCatalogue(Map<String, Item> items) {
		catalogue.clear();
		catalogue.putAll(items);
	}

	/** For tests only: how the store answers the next purchase. */
	public static void answerNextPurchase(PurchaseResponse.PurchaseRequestStatus status) {
		nextAnswer = status;
	}

	public static void registerObserver(final PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		post(new Runnable() {
			public void run() {
				// Always reports sandbox mode; the SDK passes true only when it runs in the
				// sandbox.
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = UUID.randomUUID().toString();
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				items.put(sku, catalogue.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = items.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
				: unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		post(new Runnable() {
			public void run() {
				observer.onItemDataResponse(new ItemDataResponse(requestId, status, unavailable, items));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = UUID.randomUUID().toString();
		final PurchaseResponse.PurchaseRequestStatus status = nextAnswer;
		nextAnswer = PurchaseResponse.PurchaseRequestStatus.FAILED;
		post(new Runnable() {
			public void run() {
				Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku) : null;
				observer.onPurchaseResponse(new PurchaseResponse(requestId, status, receipt));
			}
		});
		return requestId;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
