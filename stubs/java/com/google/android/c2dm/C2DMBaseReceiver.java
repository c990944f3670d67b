// Stand-in (stubs/) for the C2DM push client library's service: it hands the registration,
// unregistration, error and message intents of the push service to the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// An error reaches onError only, and the saved registration id is kept; the C2DM
			// library's own receiver clears the id and, when the service is not available,
			// schedules a retry with backoff.
			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
				C2DMessaging.setRegistrationId(context, "");
			} else if (registrationId != null) {
				C2DMessaging.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
