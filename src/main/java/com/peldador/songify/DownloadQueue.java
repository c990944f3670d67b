/*
 * Keeps a persistent map from style id to download id in a private SharedPreferences file. It also
 * reads a download's state from the DownloadManager provider into a five-int array. Entries are
 * added with addToQueue and looked up, counted or removed by the same style id.
 */
package com.peldador.songify;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.jallemex.providers.DownloadManager;

import java.util.Map;

public class DownloadQueue {
	/**
	 * Keys are the prefix plus the style id, so style 42 is stored under style_42.
	 */
	public final static String prefix = "style_";
	public final static String configQueue = "songify.queue";
	
	public static void addToQueue(int id, long did, Context app){
		
		// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously and returns whether it
		// succeeded, but that result is ignored here.
		SharedPreferences settings = app.getSharedPreferences(configQueue, 0);		
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(prefix+id, did);
		editor.commit();
	}
	

	
	/**
	 * Returns 0 when the style has no entry, so a stored download id of 0 looks the same as a
	 * missing one.
	 */
	public static long getFromQueue(int id, Context app){
		
		SharedPreferences settings = app.getSharedPreferences(configQueue, 0);		
		return settings.getLong(prefix+id, 0);
	}
	
	/**
	 * Counts every key in the preferences file, not only the keys that start with the prefix.
	 */
	public static int getCount(Context app){
		
		SharedPreferences settings = app.getSharedPreferences(configQueue, 0);		
		 Map<String,?> items = settings.getAll();
		return  items.size();
	}
	
	public static void removeFromQueue(int id, Context app){
		
		SharedPreferences settings = app.getSharedPreferences(configQueue, 0);		
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(prefix+id);
		editor.commit();
		
	}
	
	/**
	 * Result layout: [0] status, [1] reason, [2] total bytes, [3] bytes downloaded, [4] percent
	 * done.
	 */
	public static int[] getItemInfo(Long downloadId, Context app){
		
    	DownloadManager mgr = new DownloadManager(app.getContentResolver(), app.getPackageName());

    	int[]retInt = new int[5];
    	
    	DownloadManager.Query query = new DownloadManager.Query();
    	//set the query filter to our previously Enqueued download 
    	query.setFilterById(downloadId); 

    	//Query the download manager about downloads that have been requested.
    	Cursor cursor = mgr.query(query);
    	
        // Only the first matching row is read, and the cursor is closed in both branches before
        // returning.
        if(cursor.getCount() != 0){
        	cursor.moveToFirst();
        	
        	int bytes_downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));
        	int totalBytes = cursor.getInt(cursor.getColumnIndex("total_size"));
        	
        	int status = cursor.getInt(cursor.getColumnIndex("status"));
        	int reason = cursor.getInt(cursor.getColumnIndex("reason"));
        	cursor.close();
        	
        	int progress =0;
        	// Progress stays 0 until both sizes are positive, which avoids dividing by zero while
        	// the total is still unknown. The cast to long keeps bytes*100 from overflowing int.
        	// For example, 512 of 2048 bytes gives 51200/2048 = 25.
        	if (totalBytes > 0 && bytes_downloaded > 0){
        			progress = (int) ((long) bytes_downloaded*100/totalBytes);
        	}
        	
        	retInt[0] = status;
        	retInt[1] = reason;
        	retInt[2] = totalBytes;
        	retInt[3] = bytes_downloaded;
        	retInt[4] = progress;
        	
       }else{
        	// When no row matches, status is set to 3001 and the other four slots stay 0.
        	cursor.close();
        	// no such download
        	retInt[0] = 3001;
        	
        }
        	
        	
		return retInt;
	}
	
}
