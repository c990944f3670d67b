package com.peldador.songify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A song the user made and kept; date is stored as "yyyy-MM-dd HH:mm:ss", length in seconds. */
public class Song {
	/**
	 * Songs are saved with this pattern and getSimpleDate parses with it, so the two must agree.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private int id;
	private String title;
	private String path;
	private String date;
	private int length;
	private int likes;
	private String upload;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public int getLength() { return length; }
	public void setLength(int length) { this.length = length; }
	public int getLikes() { return likes; }
	public void setLikes(int likes) { this.likes = likes; }
	public String getUpload() { return upload; }
	public void setUpload(String upload) { this.upload = upload; }

	public boolean isUploaded() {
		// Whitespace-only text counts as not uploaded.
		return Util.notEmpty(upload);
	}

	/** The date as shown in the list, e.g. "Mar 5, 2013". */
	public String getSimpleDate() throws ParseException {
		// Throws ParseException when date does not match DATE_FORMAT.
		Date parsed = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(parsed);
	}

	/** The length as minutes and seconds, e.g. "1:05". */
	public String getFormatLength() {
		// Whole seconds: 65 gives "1:05"; minutes are not capped, so 3600 gives "60:00".
		return String.format(Locale.US, "%d:%02d", length / 60, length % 60);
	}
}
