/*
 * Handles cloud-to-device push events for the app. Registration and unregistration each send the
 * device's details to a push server on a background thread, flagging the push id as enabled (1) or
 * disabled (0). Incoming pushes carrying a "message" extra are shown both as a toast, posted to
 * the main thread, and as a status-bar notification that opens SongifyActivity with the same text.
 * Errors from the push service are only logged.
 */
package com.peldador.songify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2DMReceiver extends C2DMBaseReceiver {

	/**
	 * Every message notification uses this one id, so a new message replaces the previous
	 * notification instead of adding another.
	 */
	public static int NOTIFICATIONID = 5432;

	public C2DMReceiver() {
		// Sender account registered for C2DM
		super("push-sender@mail.example");
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.w("onRegistered", registrationId);
		pushC2DMInfoToServer(context, registrationId, 1);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.w("onUnregistered", "");
		// The unregister callback gets no id argument, so the id is read back from C2DMessaging
		// and reported with the enabled flag 0.
		String id = C2DMessaging.getRegistrationId(this);
		pushC2DMInfoToServer(context, id, 0);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.w("onError", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent receiveIntent) {
		String data = receiveIntent.getStringExtra("message");

		// Pushes without a message extra are ignored: no toast and no notification.
		if (data != null) {
			Log.w("Message", data);
			showToast(data, context);

			Intent intent = new Intent(this, SongifyActivity.class);
			intent.putExtra("message", data);

			NotificationManager mManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.icon_24_monochrome, "Songify Notification",
					System.currentTimeMillis());

			// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so tapping
			// the notification delivers this message's extra rather than a stale one.
			notification.setLatestEventInfo(
					context,
					"Songify",
					data,
					PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

			mManager.notify(NOTIFICATIONID, notification);
		}
	}


	/** Messages arrive on the service's worker thread: the toast is shown from the main one. */
	public void showToast(final String message, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void pushC2DMInfoToServer(final Context context,
			final String registrationId, final int isEnabled) {
		// The HTTP post runs on its own thread so the callback returns at once; failures are
		// printed and dropped, with no retry.
		Thread c2dmRegisterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String postURL = "https://push.example/c2dm.php?songify=PUSH_SERVER_KEY";
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(postURL);

					int UserId = Users.getUserId(context);

					MultipartEntity entity = new MultipartEntity();
					entity.addPart("isandroid", new StringBody("1"));
					entity.addPart("c2dmid", new StringBody(registrationId));
					entity.addPart("udid", new StringBody(Util.getUDID(context)));
					entity.addPart("deviceName", new StringBody(Build.DEVICE));
					entity.addPart("appVersion", new StringBody(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
					entity.addPart("userId", new StringBody(Integer.toString(UserId)));
					entity.addPart("enabled", new StringBody(Integer.toString(isEnabled)));
					httppost.setEntity(entity);

					httpclient.execute(httppost);
					httpclient.getConnectionManager().shutdown();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		c2dmRegisterThread.start();
	}

}
