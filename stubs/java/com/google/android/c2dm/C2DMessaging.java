// Stand-in (stubs/) for the C2DM push client library. There is no push service here, so
// register answers itself: it hands the app's C2DMReceiver a registration id made on this device,
// as the push service would; the id is kept and given again on later registrations.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	/**
	 * senderId is ignored here; the library sends it with the registration request.
	 */
	public static void register(Context context, String senderId) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString();
		}
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".C2DMReceiver");
		intent.putExtra("registration_id", registrationId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
	}
}
