/*
 * Stores message records in a local SQLite table and maps them to and from IMsg objects. The
 * helper creates the table on first use, and when the schema version is raised it drops and
 * rebuilds the table, so stored rows are lost. Each read or write opens the database through the
 * helper and closes it before returning, so calls do not share an open connection. A message
 * counts as unshown while its showCount is 0: updateMsg sets that count, and the category queries
 * select on it.
 */
package com.peldador.songify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class IMessageDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop the messages table and recreate it empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "imessages";
    private static final String TABLE_MSGS = "messages";
    
	public IMessageDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("Create database");
		// Column order here fixes the indexes 0 to 8 that getMsgsBySQL reads from SELECT * rows,
		// so reordering columns would put values into the wrong IMsg fields.
		String CREATE_MSGS_TABLE = "CREATE TABLE " + TABLE_MSGS + " (" +
                "\"id\" INTEGER PRIMARY KEY  NOT NULL ," +
                "\"title\" VARCHAR,"+ 
                "\"description\" VARCHAR,"+ 
                "\"url\" VARCHAR,"+
                "\"category\" INTEGER,"+ 
                "\"type\" INTEGER,"+ 
                "\"maxDisplayNum\" INTEGER," +  
                "\"showCount\" INTEGER,"+  
                "\"idefault\" INTEGER" +
                ");";
		db.execSQL(CREATE_MSGS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion){
			System.out.println("Upgrade from version: "+oldVersion + " to new version: " + newVersion);
			// Dropping the table discards every stored message; onCreate then recreates it empty
			// with the current columns.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSGS);
			onCreate(db);
		}
	}
	
	/**
	 * Returns the message with this id, or null when no row matches; the columns are named here,
	 * so the indexes below do not depend on table order.
	 */
	IMsg getMsg(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_MSGS, new String[] {"id",
                "title",
                "description",
                "url",
                "category",
                "type",
                "maxDisplayNum",
                "showCount",
                "idefault" }, "id=?", new String[] { String
				.valueOf(id) }, null, null, null, null);
		IMsg msg = null;
		if (cursor!=null){
			cursor.moveToFirst();
			// moveToFirst on an empty result leaves no row to read, so the row count is checked
			// before any column is read.
			if (cursor.getCount()>0){
				msg = new IMsg();
				msg.setId(cursor.getInt(0));
				msg.setTitle(cursor.getString(1));

				msg.setDescription(cursor.getString(2));
				msg.setUrl(cursor.getString(3));
				msg.setCategory(cursor.getInt(4));
				msg.setType(cursor.getInt(5));
				msg.setMaxDisplayNum(cursor.getInt(6));
				msg.setShowCount(cursor.getInt(7));
				msg.setIdefault(cursor.getInt(8));
			}
		}
        cursor.close();
        db.close();
		return msg;
	}
	
	// Adding new message
    void addMsg(IMsg msg) {
        // Every field is written, including the caller's id, so ids come from the IMsg rather than
        // from SQLite; since id is the primary key, an id already stored yields no new row.
        SQLiteDatabase db = this.getWritableDatabase(); 
        ContentValues values = new ContentValues();
        values.put("id", msg.getId()); 
        values.put("title", msg.getTitle());
        values.put("description", msg.getDescription()); 
        values.put("category", msg.getCategory());
        values.put("url", msg.getUrl());
        values.put("type", msg.getType());
        values.put("maxDisplayNum", msg.getMaxDisplayNum());
        values.put("showCount", msg.getShowCount());
        values.put("idefault", msg.getIdefault());
         
        db.insert(TABLE_MSGS, null, values);
        db.close(); // Closing database connection
    }
    
    public void truncateMesgs(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("DELETE FROM messages");
        // VACUUM rebuilds the database file so the pages freed by deleting every row are given
        // back.
        db.execSQL("VACUUM");
    	db.close();
    }
    
	// Getting all messages
    public List<IMsg> getAllMsgs() {
        // Rows come back in descending id order, e.g. ids 3, 2, 1.
        String selectQuery = "SELECT  * FROM " + TABLE_MSGS +" ORDER BY id DESC";
        return getMsgsBySQL(selectQuery);
    }
    
    // First not yet shown message of the given category, or null
    public IMsg getMsgByCriteria(int category){
    	// With no ORDER BY, SQLite decides which unshown message of the category comes first;
    	// category is an int, so only digits enter the SQL text.
    	String selectQuery = "SELECT  * FROM " + TABLE_MSGS + " WHERE showCount=0 AND category="+Integer.toString(category);
        List<IMsg> msgs =getMsgsBySQL(selectQuery);
    	IMsg msg = null;
    	if (msgs.size()>0){
    		msg=msgs.get(0);
    	}
    	return msg;
    }
	
    // Getting messages by category
    public List<IMsg> getMsgsByCategory(int category) {
    	//show only msgs not shown at all yet
        String selectQuery = "SELECT  * FROM " + TABLE_MSGS + " WHERE category=" +
        Integer.toString(category)+" AND showCount = 0 " + " ORDER BY id DESC";
 
        // Unlike getMsgByCriteria, this returns every unshown match of the category, newest id
        // first.
        return getMsgsBySQL(selectQuery);
    }
	
	// Getting messages By SQL statement
    public List<IMsg> getMsgsBySQL(String selectQuery) {
        // Returns an empty list, never null, when the query matches nothing.
        List<IMsg> msgList = new ArrayList<IMsg>();
       
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do { 
            	IMsg msg = new IMsg();
                // Columns are read by position, so the query must return the table's columns in
                // creation order, as SELECT * does; a narrower select would read the wrong fields
                // or fail.
                msg.setId(cursor.getInt(0));
                msg.setTitle(cursor.getString(1));
                msg.setDescription(cursor.getString(2));
                msg.setUrl(cursor.getString(3));
                msg.setCategory(cursor.getInt(4));
                msg.setType(cursor.getInt(5));
                msg.setMaxDisplayNum(cursor.getInt(6));
                msg.setShowCount(cursor.getInt(7));
                msg.setIdefault(cursor.getInt(8));
                // Adding message to list
                msgList.add(msg);
            } while (cursor.moveToNext());
        } 
        cursor.close();
        db.close();
        return msgList;
    }
	
	/**
	 * Returns the number of rows changed, which is 0 when no stored row has this id.
	 */
	public int updateMsg(IMsg msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", msg.getId()); 
        values.put("title", msg.getTitle());
        values.put("description", msg.getDescription()); 
        values.put("category", msg.getCategory());
        values.put("url", msg.getUrl());
        values.put("type", msg.getType());
        values.put("maxDisplayNum", msg.getMaxDisplayNum());
        
        
        //no display limit: mark as already shown
        if (msg.getMaxDisplayNum()<=0){
        	// A maxDisplayNum of 0 or below stores showCount 10, so the message stops matching the
        	// showCount=0 queries; e.g. maxDisplayNum 0 with showCount 0 is saved as 10, and
        	// getMsgsByCategory then skips it.
        	values.put("showCount", 10);
        }
        else{
        //keep the stored count when showCount is -1
        	if (msg.getShowCount()!=-1)
        		values.put("showCount", msg.getShowCount());
        }
        values.put("idefault", msg.getIdefault());
        // updating row
        int result = db.update(TABLE_MSGS, values, "id = ?",
                new String[] { String.valueOf(msg.getId()) });
        db.close();
        return result; 
	}
	
	// Deleting single message
    public void deleteMsg(IMsg msg) {
    	SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MSGS, "id = ?",new String[] {String.valueOf(msg.getId())});
        db.close();
    }
 
	// Getting messages count
    public int getMsgsCount() {
        // Counts by loading every row and taking the cursor's count rather than by running
        // COUNT(*).
        String countQuery = "SELECT  * FROM " + TABLE_MSGS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return cnt;
    }
}
