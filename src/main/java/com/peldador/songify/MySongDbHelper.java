/*
 * Stores kept songs in a single SQLite table and converts between rows and Song objects. Each
 * public method opens the database, does one insert, query or update, and closes it again, so no
 * connection is held between calls. toValues is shared by insert and update, so both write the
 * same six columns and never the id, which SQLite assigns on insert.
 */
package com.peldador.songify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The songs the user kept, newest first. */
public class MySongDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mysongs";
	private static final String TABLE_SONGS = "songs";

	public MySongDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, ids only grow and are not reused, so a higher id means a later
		// insert, which the id DESC ordering relies on to list the newest first.
		db.execSQL("CREATE TABLE " + TABLE_SONGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, "
				+ "path VARCHAR, date VARCHAR, length INTEGER, likes INTEGER, upload VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addSong(Song song) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the new row id, or -1 when the insert fails; the id is not written back into the
		// Song.
		long id = db.insert(TABLE_SONGS, null, toValues(song));
		db.close();
		return id;
	}

	public List<Song> getAllSongs() {
		return getAllSongs(false);
	}

	/** All songs, or only those uploaded. */
	public List<Song> getAllSongs(boolean onlyUploaded) {
		List<Song> songs = new ArrayList<Song>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SONGS, new String[] { "id", "title", "path", "date", "length", "likes", "upload" },
				onlyUploaded ? "upload IS NOT NULL AND upload != ''" : null, null, null, null, "id DESC");
		while (cursor.moveToNext()) {
			Song song = new Song();
			// Column indexes follow the order of the projection array above, so reordering one
			// needs the other reordered too.
			song.setId(cursor.getInt(0));
			song.setTitle(cursor.getString(1));
			song.setPath(cursor.getString(2));
			song.setDate(cursor.getString(3));
			song.setLength(cursor.getInt(4));
			song.setLikes(cursor.getInt(5));
			song.setUpload(cursor.getString(6));
			songs.add(song);
		}
		cursor.close();
		db.close();
		return songs;
	}

	public int updateSong(Song song) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches on the song's id, so a Song never read from the table has id 0, matches no row,
		// and 0 is returned.
		int rows = db.update(TABLE_SONGS, toValues(song), "id = ?", new String[] { String.valueOf(song.getId()) });
		db.close();
		return rows;
	}

	private static ContentValues toValues(Song song) {
		ContentValues values = new ContentValues();
		values.put("title", song.getTitle());
		values.put("path", song.getPath());
		values.put("date", song.getDate());
		values.put("length", song.getLength());
		values.put("likes", song.getLikes());
		values.put("upload", song.getUpload());
		return values;
	}
}
