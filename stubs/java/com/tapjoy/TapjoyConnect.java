// Stand-in (stubs/) for the Tapjoy offer wall SDK: an ad service, not rebuilt. The connection is
// kept so the stores can reach it; the offer wall is only logged. Coins earned there reach the
// app through the backend's coin sync.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final String appId;

	private TapjoyConnect(String appId) {
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "offer wall shown for " + appId);
	}
}
