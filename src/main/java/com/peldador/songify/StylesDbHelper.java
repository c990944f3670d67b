/*
 * Gives read-only access to a SQLite catalogue of song styles and can replace it with a newer copy
 * downloaded from a server. getHelper builds one shared instance. Its init checks that the
 * database file named in shared preferences exists and holds the required tables; if not, it
 * copies the bundled asset into the app's databases folder. Each query goes through getDatabase,
 * which opens the file lazily and caches the handle, then maps songs rows onto Style objects by
 * column position. remoteSync runs on its own thread and stores the new file's name in preferences
 * only after the file opens, so only a helper constructed afterwards uses that file.
 */
package com.peldador.songify;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class StylesDbHelper {
	
	/**
	 * Value sent as the timeup parameter until a sync has succeeded.
	 */
	public static final String DB_NOT_SYNCED_TIME_STRING = "0";
	
    /**
     * The constructor appends the package name and "/databases/", so the path ends in a slash and
     * file names are concatenated onto it directly.
     */
    private String DB_PATH = Environment.getDataDirectory() + "/data/";
    public static final String DEFAULT_DB_STYLE_NAME = "songify.db";
    
    /**
     * Single shared helper, created only inside the synchronized getHelper.
     */
    private static StylesDbHelper instance = null;
    
    /**
     * Cached open handle; getDatabase drops it once it is closed.
     */
    private SQLiteDatabase mDatabase =null;
    
    private final Context myContext;
    
    /**
     * Name of the file inside DB_PATH that queries read; init resets it to the asset name when it
     * recovers.
     */
    private String dbName;
    
    /**
     * Synchronized so that concurrent first calls cannot both construct the helper and both copy
     * the asset; init finishes before any caller gets the instance.
     */
    public static synchronized StylesDbHelper getHelper(Context context)
    {
        if (instance == null)
        {
            instance = new StylesDbHelper(context);
            instance.init();
        }
        return instance;
    }
    

	private StylesDbHelper(Context context) {
		// Holding the application context keeps the static instance from holding on to the
		// caller's own context.
		this.myContext = context.getApplicationContext();
		DB_PATH = DB_PATH+context.getPackageName()+"/databases/";
		// The name is read once, so a later remoteSync does not change the file this instance
		// uses.
		dbName = getStyleDbName(context);
	}
	
    private void init()
    {
    	// The short-circuit means verifyTables runs only on an existing file; verifyTables deletes
    	// a file that lacks tables, so either failure ends with a fresh copy of the asset.
    	if (!checkDatabase(DB_PATH, dbName) || !verifyTables(DB_PATH, dbName))
    	{
    		try 
    		{
    			copyDataBaseFromAssets();
    		} 
    		
    		catch (IOException e) 
    		{
    			// A failed copy is not recoverable here; the Error passes out of getHelper to its
    			// caller.
    			throw new Error("Error copying database from apk:" + e.getMessage()+"--"+Util.getStackTrace(e));
    		}
    		// The copy always writes the asset name, so dbName must follow it; the preference is
    		// left unchanged.
    		dbName = DEFAULT_DB_STYLE_NAME;
    	}
    		
    }

    
    /**
     * Closes the cached handle, deletes the current file and reopens the same path with the create
     * flag, so mDatabase then refers to a file with none of the catalogue's tables.
     */
    private void breakDb()
    {
    	if (mDatabase!=null && mDatabase.isOpen())
    		mDatabase.close();
    	
        File file = new File(DB_PATH, dbName);
        if (file.exists())
        {
        	file.delete();
        } 
    		
        mDatabase = SQLiteDatabase.openDatabase(DB_PATH+dbName, null, SQLiteDatabase.OPEN_READONLY
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    
    /**
     * Check if the database exists
     * @return true if it exists, false if it doesn't
     */
	private static boolean checkDatabase(String dbPath, String dbName)
	{
		// Stays false when the folder itself is missing, so the file is only looked up inside an
		// existing folder; dbPath must end with a separator.
		boolean checkDB = false;
		
		File dbdir = new File(dbPath);
		if (dbdir.exists())
		{
			File dbfile = new File(dbPath+dbName);
			checkDB = dbfile.exists();
		}
		return checkDB;
	}
	
	/**
	 * Only tests that SQLite can open the file read-only; unlike verifyTables it does not look at
	 * the tables.
	 */
	private static boolean verifyDatabase(String dbPath, String dbName)
	{    
	    SQLiteDatabase db = null;
		String checkDBPath = dbPath+dbName;
	    try{
	    	db = SQLiteDatabase.openDatabase(checkDBPath, null, SQLiteDatabase.OPEN_READONLY
	    			| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    } catch(SQLiteException e){
	    	db = null;
	    }
	    finally
	    {
	    	if (db != null)
	    		db.close();
	    }
	    
	    // Closing the handle leaves the reference set, so the result is true exactly when the open
	    // succeeded.
	    return db != null;
	}
	
	private static boolean verifyTables(String dbPath, String dbName)
	{
		// Tables the queries below rely on; extra tables are allowed, since only containment is
		// tested.
		String[] list_arr = new String[] {"artists","groups","melodies","packs","patterns","songs"};
		List<String> tables_list = Arrays.asList(list_arr);
		HashSet<String> tables_found = new HashSet<String>();
		
	    SQLiteDatabase db = null;
		String checkDBPath = dbPath+dbName;
		boolean contained = false;
	    try{
	    	db = SQLiteDatabase.openDatabase(checkDBPath, null, SQLiteDatabase.OPEN_READONLY
	    			| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    	String query = "SELECT name from sqlite_master WHERE type = 'table'";
	    	Cursor cursor = db.rawQuery(query, null);
	    	// An empty sqlite_master leaves contained false, so a database with no tables is
	    	// rejected.
	    	if (cursor.moveToFirst()) 
	    	{
	    		do 
	    		{
	    			tables_found.add(cursor.getString(0));
	    		} while (cursor.moveToNext());
	    		
	    		if (tables_found.containsAll(tables_list))
	    		{
	    			contained = true;
	    		}
	    	} 
	    	cursor.close();
	    } catch(SQLiteException e){
	    	// An open or query failure also leaves contained false, so a corrupt file is deleted
	    	// below as well.
	    	db = null;
	    }
	    finally
	    {
	    	if (db != null)
	    		db.close();
	    }
	    
	    // An incomplete database file is removed
	    if (!contained)
	    {
    		File file = new File(dbPath, dbName);
    		if (file.exists())
    		{
    			file.delete();
    		} 
	    }
	    
	    return contained;
	}
	
    /**
     * Copies the bundled database from the assets folder into the databases folder
     * by transferring the byte stream.
     * */
    private void copyDataBaseFromAssets() throws IOException
    {
         
        //Open local db as the input stream
        InputStream myInput = myContext.getAssets().open(DEFAULT_DB_STYLE_NAME);
       
        // Path of the db in the databases folder
        String outFileName = DB_PATH + DEFAULT_DB_STYLE_NAME;
        // On the first launch the databases folder may not exist yet
        new File(DB_PATH).mkdirs();
        
        //Open the target db file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        
        // Streams are closed in finally, even when a read or write fails partway, before the
        // IOException reaches init.
        try {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            //Close the streams
            myOutput.close();
            myInput.close();
        }
    }

    /**
     * Synchronized on the helper so that two threads cannot open separate handles and overwrite
     * each other's cached one.
     */
    private synchronized SQLiteDatabase getDatabase()
    {

        //If the database is open, return it
        if(mDatabase != null && !mDatabase.isOpen())
        {
            mDatabase = null;
        }

        if(mDatabase != null)
            return mDatabase;

        //Open db as read only
        String dbpath = DB_PATH+dbName;
        SQLiteDatabase db = null;

        // On failure the error is only logged and null is returned; mDatabase stays null, so the
        // next call tries to open the file again.
        try {
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDatabase = db;
            Log.d("Songify","Opened "+dbpath+" as read-only db");
        } catch(SQLiteException e){
            Log.e("Songify","Error opening database! "+e.getMessage());
        }
        return db;
    }
    
	
    /**
     * The inner join on groups drops songs whose group is missing or has a NULL display_order. The
     * left join on packs keeps songs with no pack and leaves their identifier null. Rows are
     * sorted by group only.
     */
    public List<Style> getAllStyles() 
    {
        List<Style> styleList = new ArrayList<Style>();
        // Select All Query
        String selectQuery = "SELECT " +
            "songs.*, artists.name, packs.identifier "+
            "FROM songs " +
            "INNER JOIN groups ON groups.id =songs.group_id " +
            "INNER JOIN artists ON songs.artist_id = artists.id "+
            "LEFT OUTER JOIN packs ON songs.pack_id = packs.id " +
            "WHERE groups.display_order NOT NULL ORDER BY groups.display_order ASC";
        
        Cursor cursor = getDatabase().rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Style style = new Style();
                // The indices assume songs.* yields the 20 columns listed in getStyleById, in that
                // order, so artists.name lands at 20 and packs.identifier at 21; a column added to
                // songs would shift every index after it.
                style.setId(cursor.getInt(0));
                style.setTitle(cursor.getString(1));
                style.setBgPath(cursor.getString(2));
                style.setTempo(cursor.getFloat(3));
                style.setLength(cursor.getInt(4));
                style.setPackId(cursor.getInt(5));
                style.setPreviewPath(cursor.getString(6));
                style.setArtistId(cursor.getInt(7));
                style.setAcapella(cursor.getInt(8));
                style.setTransposeAmt(cursor.getInt(9));
                style.setLoopStart(cursor.getInt(10));
                style.setLoopEnd(cursor.getInt(11));
                style.setEndPos(cursor.getInt(12));
                style.setHarmonyProb(cursor.getFloat(13));
                style.setDisplayOrder(cursor.getInt(14));
                style.setPrice(cursor.getFloat(15));
                style.setGroupId(cursor.getInt(16));
                style.setMeter(cursor.getInt(17));
                style.setMelodyStart(cursor.getInt(18));
                style.setDownloadIdentifier(cursor.getString(19));
                style.setArtistName(cursor.getString(20));
                style.setPackIdentifier(cursor.getString(21));

                styleList.add(style);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return all styles
        return styleList;
    }

    /**
     * Runs one query for the groups and then one query per group. A group with no songs is still
     * returned, paired with an empty list, and songs within a group are ordered by their own
     * display_order.
     */
    public List<Pair<StyleGroup,List<Style>>> getStylesWithCategories()
    {
        SQLiteDatabase db = getDatabase();

        List<Pair<StyleGroup,List<Style>>> res = new ArrayList<Pair<StyleGroup,List<Style>>>();

        // Select All Query
        String groupQuery = "SELECT * FROM groups "+
            "WHERE display_order NOT NULL "+
            "ORDER BY display_order";

        Cursor groupCursor = db.rawQuery(groupQuery, null);
        if(groupCursor.moveToFirst())
        {
            do {
                List<Style> styleList = new ArrayList<Style>();
                String selectQuery = "SELECT " +
                    "songs.*, artists.name, packs.identifier " +
                    "FROM songs " +
                    "INNER JOIN artists ON songs.artist_id = artists.id " +
                    "LEFT OUTER JOIN packs ON songs.pack_id = packs.id " +
                    "WHERE songs.group_id = "+Integer.toString(groupCursor.getInt(0))+" " +
                    "ORDER BY songs.display_order ASC";

                Cursor cursor = db.rawQuery(selectQuery, null);
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    // Same positional mapping as getAllStyles: columns 0–19 are from songs, 20 is
                    // the artist name and 21 is the pack identifier.
                    do {
                        Style style = new Style();
                        style.setId(cursor.getInt(0));
                        style.setTitle(cursor.getString(1));
                        style.setBgPath(cursor.getString(2));
                        style.setTempo(cursor.getFloat(3));
                        style.setLength(cursor.getInt(4));
                        style.setPackId(cursor.getInt(5));
                        style.setPreviewPath(cursor.getString(6));
                        style.setArtistId(cursor.getInt(7));
                        style.setAcapella(cursor.getInt(8));
                        style.setTransposeAmt(cursor.getInt(9));
                        style.setLoopStart(cursor.getInt(10));
                        style.setLoopEnd(cursor.getInt(11));
                        style.setEndPos(cursor.getInt(12));
                        style.setHarmonyProb(cursor.getFloat(13));
                        style.setDisplayOrder(cursor.getInt(14));
                        style.setPrice(cursor.getFloat(15));
                        style.setGroupId(cursor.getInt(16));
                        style.setMeter(cursor.getInt(17));
                        style.setMelodyStart(cursor.getInt(18));
                        style.setDownloadIdentifier(cursor.getString(19));
                        style.setArtistName(cursor.getString(20));
                        style.setPackIdentifier(cursor.getString(21));

                        styleList.add(style);
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Built after its songs while groupCursor is still on the same row; columns 2 and
                // 3 of groups are not read.
                StyleGroup group = new StyleGroup();
                group.setId(groupCursor.getInt(0));
                group.setName(groupCursor.getString(1));
                group.setBgColor(groupCursor.getInt(4));
                group.setTextColor(groupCursor.getInt(5));

                res.add(new Pair<StyleGroup, List<Style>>(group, styleList));
            }while (groupCursor.moveToNext());
        }
        groupCursor.close();
        // return all styles
        return res;
    }

    /**
     * Looks up the song by primary key. The explicit column list fixes the indices whatever the
     * table's column order, and artist name and pack identifier stay unset.
     */
    Style getStyleById(int id)
    {
    	SQLiteDatabase db = getDatabase();
    	Cursor cursor = db.query("songs", new String[] { "id", "title", "bg_path", "tempo", "length", "pack_id", "preview_path", "artist_id", "acapella", "transpose_amt", "loop_start", "loop_end", "end_pos", "harmony_prob", "display_order", "price", "group_id", "meter", "melody_start", "download_identifier" }, "id=?",new String[] { String.valueOf(id)}, null, null, null, null);
		        		
		// No such style: null, as getStyleByDID gives
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		Style style = new Style();
		style.setId(cursor.getInt(0));
		style.setTitle(cursor.getString(1));
		style.setBgPath(cursor.getString(2));
		style.setTempo(cursor.getFloat(3));
		style.setLength(cursor.getInt(4));
		style.setPackId(cursor.getInt(5));
		style.setPreviewPath(cursor.getString(6));
		style.setArtistId(cursor.getInt(7));
		style.setAcapella(cursor.getInt(8));
		style.setTransposeAmt(cursor.getInt(9));
		style.setLoopStart(cursor.getInt(10));
		style.setLoopEnd(cursor.getInt(11));
		style.setEndPos(cursor.getInt(12));
		style.setHarmonyProb(cursor.getFloat(13));
		style.setDisplayOrder(cursor.getInt(14));
		style.setPrice(cursor.getFloat(15));
		style.setGroupId(cursor.getInt(16));
		style.setMeter(cursor.getInt(17));
		style.setMelodyStart(cursor.getInt(18));
		style.setDownloadIdentifier(cursor.getString(19));
		cursor.close();
		return style;
    }
    
    /**
     * Matches on download_identifier; if several rows match, only the first is used, and null is
     * returned when none do.
     */
    Style getStyleByDID(String id)
    {
    	SQLiteDatabase db = getDatabase();
    	Cursor cursor = db.query("songs", new String[] { "id", "title", "bg_path", "tempo", "length", "pack_id", "preview_path", "artist_id", "acapella", "transpose_amt", "loop_start", "loop_end", "end_pos", "harmony_prob", "display_order", "price", "group_id", "meter", "melody_start", "download_identifier" }, "download_identifier=?",new String[] { id }, null, null, null, null);
		
		Style style = null;
		
		if (cursor != null)
		{
		    // The result of moveToFirst is ignored; the getCount check is what keeps an empty
		    // cursor from being read.
		    cursor.moveToFirst();
		    
			if (cursor.getCount() > 0)
			{
				style = new Style();
				style.setId(cursor.getInt(0));
				style.setTitle(cursor.getString(1));
				style.setBgPath(cursor.getString(2));
				style.setTempo(cursor.getFloat(3));
				style.setLength(cursor.getInt(4));
				style.setPackId(cursor.getInt(5));
				style.setPreviewPath(cursor.getString(6));
				style.setArtistId(cursor.getInt(7));
				style.setAcapella(cursor.getInt(8));
				style.setTransposeAmt(cursor.getInt(9));
				style.setLoopStart(cursor.getInt(10));
				style.setLoopEnd(cursor.getInt(11));
				style.setEndPos(cursor.getInt(12));
				style.setHarmonyProb(cursor.getFloat(13));
				style.setDisplayOrder(cursor.getInt(14));
				style.setPrice(cursor.getFloat(15));
				style.setGroupId(cursor.getInt(16));
				style.setMeter(cursor.getInt(17));
				style.setMelodyStart(cursor.getInt(18));
				style.setDownloadIdentifier(cursor.getString(19));
			}
		}
		cursor.close();
		return style;
    }
    
	
	/**
	 * Returns the midi_path of every melodies row for the song, with no ORDER BY, or an empty list
	 * when the song has none.
	 */
	ArrayList<String> getMelodies(int id)
	{
		SQLiteDatabase db = getDatabase();
		ArrayList<String> melodies = new ArrayList<String>();
		Cursor cursor = db.query("melodies", new String[] { "midi_path" }, "song_id=?",new String[] { String.valueOf(id)}, null, null, null, null);
		if (cursor.moveToFirst()) {
            do {
            	melodies.add(cursor.getString(0));
            } while (cursor.moveToNext());
		}
		cursor.close();
		// return all melodies
		return melodies;
	}
	
	private static String getStyleDbName(Context context)
	{
		// Private preferences file shared with the sync methods; the asset name is the default
		// until a sync has stored another file name.
		SharedPreferences settings = context.getSharedPreferences("songify.preferences", context.MODE_PRIVATE);
		String name = settings.getString("styledbname", DEFAULT_DB_STYLE_NAME);
		return name;
	}
	
	private static void setStyleDbName(Context context, String dbname)
	{
		SharedPreferences settings = context.getSharedPreferences("songify.preferences", context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("styledbname", dbname);
	    // commit writes synchronously; these setters are called from the sync thread, not the
	    // caller's.
	    editor.commit();
	}
	
	private static String getDbLastUpdate(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("songify.preferences", context.MODE_PRIVATE);
		// The time is stored and sent as the same string, so whatever setDbLastUpdate records is
		// what the next request carries.
		String time = settings.getString("SyncDBLastUpdate", DB_NOT_SYNCED_TIME_STRING); //If we've never synced, set the time stamp to zero
		return time;
	}
	
	private static void setDbLastUpdate(Context context, String tm)
	{
		SharedPreferences settings = context.getSharedPreferences("songify.preferences", context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("SyncDBLastUpdate", tm);
	    editor.commit();
	}
	
	
	
	/**
	 * Returns at once and does all network and file work on a new thread; it never touches the
	 * shared instance or its open handle.
	 */
	public static void remoteSync(final Context context) 
	{
		Thread dbSyncThread = new Thread(new Runnable() 
		{
			@Override
			 public void run() 
			 {
				// Each sync gets a fresh name such as songify<timestamp>.db, so the file currently
				// in use is never overwritten.
				String dbName = "songify"+Long.toString(Util.getUnixTimeStamp())+".db";
				String dbPath = Environment.getDataDirectory() + "/data/"+context.getPackageName()+"/databases/";
				// timeup carries the last recorded sync time, or DB_NOT_SYNCED_TIME_STRING before
				// the first success.
				String postURL = "https://dbsync.example/dbsync.php?songify=SYNC_KEY_PLACEHOLDER&timeup="+getDbLastUpdate(context)+"&isandroid=2";
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(postURL);
			    
			    Log.d("Songify", "DB SYNC...");
			    try {
			        HttpResponse response = httpclient.execute(httppost);
			        
			        HttpEntity resEntity = response.getEntity();
			        
			        // getContentLength is negative when the length is unknown, so such responses
			        // count as "no update" just like short ones; 1000 bytes or fewer means nothing
			        // new was sent.
			        if (resEntity != null && resEntity.getContentLength()>1000 ) //a response over 1000 bytes is taken as a new db
			        {
			            InputStream is = resEntity.getContent();
			            // Writes straight into the databases folder under the new name; the old
			            // file stays where it is.
			            OutputStream fos = new FileOutputStream(dbPath+dbName);
			            try {
			                byte[] buffer = new byte[1024];
			                int length;
			                while ((length = is.read(buffer))>0)
			                {
			                    fos.write(buffer, 0, length);
			                }
			                fos.flush();
			            } finally {
			                //Close the streams
			                fos.close();
			                is.close();
			            }
			            // Only openability is checked here; the table check happens in init when a
			            // helper is next constructed, and a missing table there makes init fall
			            // back to the asset. If this check fails, the preferences stay unchanged.
			            if (checkDatabase(dbPath, dbName) && verifyDatabase(dbPath, dbName))
			            {
			            	setStyleDbName(context, dbName);
						    // Records the local time after the download rather than a time from
						    // the server.
						    setDbLastUpdate(context, Long.toString(Util.getUnixTimeStamp()));
			            	Log.d("Songify", "DB SYNC Complete. Length: "+Long.toString(resEntity.getContentLength()));
			            }
			        }
			        else
			        {
			        	Log.d("Songify", "DB SYNC Complete: no update necessary.");
			        }
			    } catch (ClientProtocolException e) {
			        // Failures are only printed; the preferences are untouched, so the next call
			        // sends the same timeup again.
			        e.printStackTrace();
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			 }
		});
		dbSyncThread.start();
	 }
}
