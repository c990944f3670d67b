/*
 * Fetches messages from a server into a local message database, decides when to show one, and
 * shows it as a pop-up dialog. Each button press is reported back to the server. Shared
 * preferences under configPath hold the last server timestamp, the show frequency, a call counter
 * and a first-show flag, which initIMsg reads and writes on every call. The flow runs
 * getListMessages, then initWithNewMessages or syncMessages; later showPopUp calls initIMsg and
 * getIMsg, and its buttons call setMsgShowCount, which calls sendMsgViewById.
 */
package com.peldador.songify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IMessage {
	public static final String configPath = "songify.imessages";
	public static final int PLAYBACK = 1;
	public static final int MYSONG_WINNING = 2;
	public static final int STUDIO = 3;
	public static final String appStrId = "songify_a=APP_ID_PLACEHOLDER";
 	
	/**
	 * Returns at once: the request, the XML parsing and every database write happen on a new
	 * background thread. Any failure, including a non-numeric value that makes parseInt throw, is
	 * caught and printed, which leaves stored data unchanged past that point.
	 */
	public static void getListMessages(Context context){
		Thread msgThread = new Thread(new Runnable() {
			public void run() {
			try {
				HttpEntity resEntity;
				String postURL = "http://messages.example/imessages.php?"+appStrId+"&new";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(postURL);
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("isandroid", new StringBody("1")); 

				httppost.setEntity(entity);
				HttpResponse response;
				response = httpclient.execute(httppost);
				resEntity = response.getEntity();

				if (resEntity != null) {
					String result =  EntityUtils.toString(resEntity);
					// Replies of two characters or fewer are ignored, as is any document that
					// contains an error element.
					if(result.length() > 2){
						Document doc = XMLFunctions.XMLfromString(result);
						if (doc!=null){
							NodeList errors = doc.getElementsByTagName("error");
							if (errors.getLength()==0){
								int MsgTimestamp;
								int MsgFrequentlyShow;
								boolean isNew = false;
								NodeList timestamp = doc.getElementsByTagName("timestamp");
								NodeList frequently = doc.getElementsByTagName("frequently_show");
								String sTimestamp = XMLFunctions.getElementValue(timestamp.item(0));
								String sFrequently = XMLFunctions.getElementValue(frequently.item(0));
								if (Util.notEmpty(sTimestamp)){
									MsgTimestamp = Integer.parseInt(sTimestamp);
									// A message set counts as new only when the server timestamp
									// is strictly greater than the stored one. Whenever a
									// timestamp is present it replaces the stored value, even if
									// it is older.
									if (MsgTimestamp>getMsgTimestamp(context)){
										isNew = true;
									}
									setMsgTimestamp(MsgTimestamp,context);
								}
								if (Util.notEmpty(sFrequently)){
									MsgFrequentlyShow = Integer.parseInt(sFrequently);
									setMsgFrequentlyShow(MsgFrequentlyShow,context);
								}								
								NodeList message_list = doc.getElementsByTagName("message");
								// With a newer timestamp the stored messages are replaced
								// entirely. Otherwise they are updated in place and new ones are
								// added.
								if (isNew){
									initWithNewMessages(message_list,context);
								}
								else{
									syncMessages(message_list,context);
								}
							}
						}
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			}
		});// end thread
		msgThread.start();
	}
	
	/**
	 * Runs on the fetch thread. It clears and rebuilds the message table from the server list.
	 */
	public static void initWithNewMessages(NodeList messages, Context context) {
		System.out.println("initWithNewMessages");
		int i;
    	IMessageDbHelper iMsgDb = new IMessageDbHelper(context);
    	int size = messages.getLength();
    	boolean isMessageInserted = false;
    	// An empty list skips the truncate, so the existing messages are kept.
    	if (size > 0){
    		iMsgDb.truncateMesgs();
        	for (i=0; i<size; i++){
        		org.w3c.dom.Element e = (org.w3c.dom.Element)messages.item(i);
        		IMsg msg = new IMsg();
        		msg.setId(Integer.parseInt(XMLFunctions.getValue(e, "id")));     		  		
        		msg.setTitle(XMLFunctions.cleanValue(XMLFunctions.getValue(e, "title")));        		
        		msg.setDescription(XMLFunctions.cleanValue(XMLFunctions.getValue(e, "description")));
        		msg.setUrl(XMLFunctions.getValue(e, "url"));
        		msg.setCategory(Integer.parseInt(XMLFunctions.getValue(e, "category")));
        		msg.setType(Integer.parseInt(XMLFunctions.getValue(e, "type")));
        		msg.setMaxDisplayNum(Integer.parseInt(XMLFunctions.getValue(e, "max_display_num")));
        		msg.setShowCount(0);
        		msg.setIdefault(0);
        		// Only messages with max_display_num above 0 are stored, each with its show count
        		// reset to 0. If at least one was stored, TryItFirst is set so the next eligible
        		// initIMsg call shows a message at once.
        		if (Integer.parseInt(XMLFunctions.getValue(e, "max_display_num")) > 0){
        			iMsgDb.addMsg(msg);
        			isMessageInserted = true;
        		}
        	}
    	}
    	if (isMessageInserted){
    		setTryItFirst(true,context);
    	}
	}
	
	/**
	 * For each server message it tries an update first. updateMsg returning 0 rows means the id is
	 * not stored yet, so the message is added with a show count of 0. Unlike initWithNewMessages,
	 * this path also stores messages whose max_display_num is 0.
	 */
	public static void syncMessages(NodeList messages, Context context) {
		System.out.println("syncMessages");
		int i;
    	IMessageDbHelper iMsgDb = new IMessageDbHelper(context);
    	int size = messages.getLength();
    	if (size > 0){
        	for (i=0; i<size; i++){
        		boolean isNew = true;
        		org.w3c.dom.Element e = (org.w3c.dom.Element)messages.item(i);
        		IMsg msg = new IMsg();
        		msg.setId(Integer.parseInt(XMLFunctions.getValue(e, "id")));     		  		
        		msg.setTitle(XMLFunctions.cleanValue(XMLFunctions.getValue(e, "title")));        		
        		msg.setDescription(XMLFunctions.cleanValue(XMLFunctions.getValue(e, "description")));
        		msg.setUrl(XMLFunctions.getValue(e, "url"));
        		msg.setCategory(Integer.parseInt(XMLFunctions.getValue(e, "category")));
        		msg.setType(Integer.parseInt(XMLFunctions.getValue(e, "type")));
        		msg.setMaxDisplayNum(Integer.parseInt(XMLFunctions.getValue(e, "max_display_num")));
        		msg.setIdefault(0);
        		if (iMsgDb.updateMsg(msg)>0){
        			isNew = false;
        		}   
        		if (isNew){
        			msg.setShowCount(0);
        			iMsgDb.addMsg(msg);
        		}
        		
        	}
    	}
	}
	
	public static void initWithDefaultMessages(Context context){
		IMessageDbHelper iMsgDb = new IMessageDbHelper(context);
		// Seeds a single built-in message only when the table is empty and no server timestamp has
		// ever been saved (the stored timestamp is still 0).
		if (iMsgDb.getMsgsCount()==0 && getMsgTimestamp(context)==0){
			System.out.println("initWithDefaultMessages");
			IMsg msg = new IMsg();
			msg.setId(100000001);     		  		
    		msg.setTitle("Sounds like you can sing!");        		
    		msg.setDescription("Have you tried LaDiDa? Rumor is Ke$ha uses it to sing better.");
    		msg.setUrl("http://itunes.apple.com/app/ladida/id326533688?mt=8");
    		msg.setCategory(1);
    		msg.setType(0);
    		msg.setMaxDisplayNum(100000);
    		msg.setShowCount(0);
    		// Idefault 1 marks this as the built-in message. setMsgShowCount checks this flag and
    		// does not report clicks on it to the server.
    		msg.setIdefault(1);
    		iMsgDb.addMsg(msg);
		}
	}
	
	public static int getMsgFrequentlyShow(Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		// Defaults to 5 calls between shows until the server supplies frequently_show.
		return settings.getInt("MsgFrequentlyShow", 5);
	}
	public static void setMsgFrequentlyShow(int freq, Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("MsgFrequentlyShow", freq);
		editor.commit();
	}
	
	public static int getMsgTimestamp(Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		// The getter and setter must keep the same key string, or the stored timestamp will not be
		// found.
		return settings.getInt("MsgTimesatmp", 0);
	}
	public static void setMsgTimestamp(int timestamp, Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("MsgTimesatmp", timestamp);
		editor.commit();
	}
	
	public static int getTryItCount(Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		return settings.getInt("TryItCount", 0);
	}
	public static void setTryItCount(int cnt, Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("TryItCount", cnt);
		editor.commit();
	}
	
	public static boolean getTryItFirst(Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		return settings.getBoolean("TryItFirst", true);
	}
	public static void setTryItFirst(boolean first, Context context){
		SharedPreferences settings = context.getSharedPreferences(configPath, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("TryItFirst", first);
		editor.commit();
	}
	
	/**
	 * Decides, on each call, whether a message should be shown, and saves the updated counter
	 * before returning. With the defaults (frequency 5, counter 0, first flag true), the first
	 * call only raises the counter to 1. The second call takes the first-show branch, fetches a
	 * message and clears the flag. After that the counter must climb back from 0 to 5, and every
	 * later call has a 50% chance to show a message.
	 */
	public static IMsg initIMsg(Context context, int category){
		IMsg msg = null;
		int TryItCount = getTryItCount(context);
		int dFrequency = getMsgFrequentlyShow(context);

		// The counter resets here even when getIMsg finds nothing. In that case the call returns
		// null and the first-show chance is used up.
		if( getTryItFirst(context)  && TryItCount > 0){
			msg = getIMsg(context, category);
			setTryItFirst(false,context);
			TryItCount = 0;
		}
		else{
	    	Random myRandom = new Random();
			if (TryItCount < dFrequency){
				TryItCount++;
			}else{
				// nextInt(2) returns 0 or 1, so each call past the threshold shows a message with
				// probability one half. When it does not, the counter keeps growing beyond the
				// frequency.
				if (myRandom.nextInt(2) == 1){				
					msg = getIMsg(context, category);			
					TryItCount = 0;
				}else{
					TryItCount++;
				}
			}
		}

		setTryItCount(TryItCount, context);
		return msg;
	}
	
	public static IMsg getIMsg(Context context, int category){
		IMessageDbHelper iMsgDb = new IMessageDbHelper(context);
		IMsg msg = iMsgDb.getMsgByCriteria(category);
		
		if (msg!=null){		
			StylesDbHelper stylesdb = StylesDbHelper.getHelper(context);
			// The message URL is looked up as a style's download id. If it matches a style the
			// user has already unlocked, the message is dropped and null is returned.
			Style style = stylesdb.getStyleByDID(msg.getUrl());		
		
			if(style!=null && Users.isStyleUnlocked(style.getId(), context)){
				msg = null;
			}	
		}
		return msg;
	}
	
	public static boolean showPopUp(final Activity context,int category){
		return showPopUp(context,category,null);
	}
	
	/**
	 * Returns true only when the dialog was actually shown. A null message or a finishing activity
	 * both return false.
	 */
	public static boolean showPopUp(final Activity context, int category, final Handler iMsgHandler){
		boolean shown = false;
		final IMsg msg = initIMsg(context, category);
		if (msg!=null){	
			final Dialog myDialog = new Dialog(context,R.style.CustomDialogTheme);

			// Set full screen
			Window dialog_window = myDialog.getWindow();
	     	dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        	
			myDialog.setContentView(R.layout.imessagepopup);
			myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            // Swallowing the back key means the dialog can be closed only with its two
		            // buttons.
		            if (keyCode == KeyEvent.KEYCODE_BACK)
		                return true;
		            return false;
		        }
			});
	
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "Helvetica_Rounded_LT_Black.ttf"); 
			TextView title = (TextView) myDialog.findViewById(R.id.msgTitle);
			TextView description = (TextView) myDialog.findViewById(R.id.msgDescription);
			Button tryit = (Button) myDialog.findViewById(R.id.buttonTryIt);
			Button getit = (Button) myDialog.findViewById(R.id.buttonGetIt);
	
			// Apply font to views
			title.setTypeface(tf);
			description.setTypeface(tf);
			title.setText(msg.getTitle());
			description.setText(msg.getDescription());
	
	        tryit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					// Type 0 opens the message URL in a browser, skipping an empty URL. Type 1
					// sends a message to the caller's Handler with the message id as its what
					// value. Every press is counted and reported with type 1.
					setMsgShowCount(msg.getId(), 1, 1, context);
					System.out.println("tryit dismiss");
					if (msg.getType()==0){
			        	if(Util.notEmpty(msg.getUrl())){
			        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getUrl()));
							context.startActivity(browserIntent);
			        	}
					}else if(msg.getType()==1){
						if (iMsgHandler!=null){
							iMsgHandler.sendEmptyMessage(msg.getId());
						}
					}
				}
			});
	        getit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					// Dismissing here is counted and reported with type 0.
					setMsgShowCount(msg.getId(), 1, 0, context);
					System.out.println("getit dismiss");
				}
			});               

	        // Showing a dialog on a finishing activity could fail, so it is skipped and shown
	        // stays false.
	        if (!context.isFinishing()){
	        	myDialog.show();	
	        	shown = true;
	        }
		}
		return shown;
    }
	
	/**
	 * Adds cnt to the stored show count of the message with this id and saves it. Non-default
	 * messages are then reported to the server with the given type. An unknown id does nothing.
	 */
	public static void setMsgShowCount(int id, int cnt, int type, Context context){
		IMessageDbHelper iMsgDb = new IMessageDbHelper(context);
		IMsg msg = iMsgDb.getMsg(id);
		if (msg!=null){
			msg.setShowCount(msg.getShowCount()+cnt);
			iMsgDb.updateMsg(msg);
			if (msg.getIdefault()==0){
				sendMsgViewById(id,type);
			}
		}
	}
	
	/**
	 * Sends the message id and click type on a background thread and ignores the response. Errors
	 * are only printed.
	 */
	public static void sendMsgViewById(int id, int type){
		final int mid = id;
		final int mtype = type;
		Thread msgThread = new Thread(new Runnable() {
			public void run() {
			try {
				String postURL = "http://messages.example/imessages.php?"+appStrId+"&new";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(postURL);
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("isandroid", new StringBody("1")); 
				entity.addPart("id", new StringBody(Integer.toString(mid)));
				entity.addPart("type", new StringBody(Integer.toString(mtype)));

				httppost.setEntity(entity);
				httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			}
		});// end thread
		msgThread.start();
	}
	
}
