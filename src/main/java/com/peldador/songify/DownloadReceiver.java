/*
 * Handles a download-finished broadcast by looking up the download id in the DownloadManager
 * provider and reporting what it finds. A successful download is shown to the user as a toast,
 * while the other known states are printed to the console with their reason code.
 */
package com.peldador.songify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;

import java.io.IOException;

public class DownloadReceiver extends BroadcastReceiver {

	SharedPreferences preferenceManager;
	  
	 @Override 
	public void onReceive(Context context, Intent intent) { 
	  //get the download ID 
	  DownloadManager.Query query = new DownloadManager.Query();
	  // If the intent has no extra_download_id, the id defaults to 0 and the query still runs with
	  // that id.
	  long downloadId = intent.getLongExtra("extra_download_id", 0L); 
	  System.out.println("downloadId: "+downloadId);
	  query.setFilterById(downloadId); 
	
          
	  //Query the download manager about downloads that have been requested.
	  DownloadManager mgr = new DownloadManager(context.getContentResolver(), context.getPackageName());
	  Cursor cursor = mgr.query(query);
	
	  // moveToFirst is false when no row matches, so nothing is reported. The cursor is still
	  // closed after the block.
	  if(cursor.moveToFirst()){
	      //build a status message 
		  int columnIndex = cursor.getColumnIndex("status");
	      int status = cursor.getInt(columnIndex);
	      int columnReason = cursor.getColumnIndex("reason");
	      int reason = cursor.getInt(columnReason);
	      
	      // 8 = successful, 16 = failed, 4 = paused, 1 = pending, 2 = running
	      if(status == 8){
	    	  try {
	    		// Opens the finished file only to prove it can be read and to show the
	    		// descriptor's toString. It is closed again right away. An IOException just prints
	    		// a stack trace, and no toast is shown.
	    		ParcelFileDescriptor file = mgr.openDownloadedFile(downloadId);
	    		Toast.makeText(context, "File Downloaded: " + file.toString(), Toast.LENGTH_LONG).show();
	    		file.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	      } else if (status == 16){
	    	  System.out.println("FAILED: reason of " +reason);
	      } else if (status == 4){
	    	  System.out.println("PAUSED: reason of " +reason);
	      } else if (status == 1){
	    	  System.out.println("PENDING: reason of " +reason);
	      } else if (status == 2){
	    	  System.out.println("RUNNING: reason of " +reason);
	      }  	  
	  }
	  cursor.close();
	}
}
