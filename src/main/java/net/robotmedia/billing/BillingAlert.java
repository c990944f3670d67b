/*
 * Shows a message in an alert dialog hosted by its own activity, so any context can raise it. show
 * puts the message into an intent extra, onCreate reads it back, and the OK button tries to open a
 * market search.
 */
package net.robotmedia.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.peldador.songify.R;

public class BillingAlert extends Activity {
	/**
	 * Extra key written by show and read by onCreate; if the keys differ, the dialog shows no
	 * message.
	 */
	private static final String ALERT_MESSAGE = "alert_message";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String message = getIntent().getStringExtra(ALERT_MESSAGE);
	    super.onCreate(savedInstanceState);
	    new AlertDialog.Builder(this)
	    			   .setTitle(getString(R.string.play_store))
	                   .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	   
	                       @Override
	                       public void onClick(DialogInterface dialog, int which) {
	                    	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search"));
	                    	   try{
	                    		 startActivity(intent); 
	                    	   } catch (ActivityNotFoundException aex) {
	                    		   // With no app for market links, the failure is only printed.
	                    		   System.out.println("ActivityNotFoundException: " + aex.getMessage());
                               }
	                		}
	               		})
					   .setMessage(message)
					   .show();
	}
	
	public static void show(Context context, String message) {
		Intent intent = new Intent(context, BillingAlert.class);
		// Needed because the context may not be an activity, and starting an activity from such a
		// context otherwise fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ALERT_MESSAGE, message);
		context.startActivity(intent);
	}
}
