package com.peldador.songify;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Plain data holder for one style; style_name is derived from bg_path, and the file helpers below
 * are built on it and on download_identifier.
 */
public class Style {
	
	
	// ----------------------------------------------------------------
	// PROPERTIES
	// private int id
	// private String title
	// private String bg_path
	// private float tempo
	// private int length
	// private int pack_id
	// private String preview_path
	// private int artist_id
	// private int acapella
	// private int transpose_amt
	// private int loop_start
	// private int loop_end
	// private int end_pos
	// private float harmony_prob
	// private int display_order
	// private float price
	// private int group_id
	// private int meter
	// private int melody_start
	// private String download_identifier
	// private String artist_name
	// private String pack_identifier
	// private String style_name
	// ----------------------------------------------------------------
	private int id;
	private String title;
	private String bg_path;
	private float tempo;
	private int length;
	private int pack_id;
	private String preview_path;
	private int artist_id;
	private int acapella;
	private int transpose_amt;
	private int loop_start;
	private int loop_end;
	private int end_pos;
	private float harmony_prob;
	private int display_order;
	private float price;
	private int group_id;
	private int meter;
	private int melody_start;
	private String download_identifier;
	private String artist_name;
	private String pack_identifier;
	private String style_name;
	
	// ----------------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------------
	public Style() { }
	
	public Style(int id) {
		this.id = id;
	}

	// ----------------------------------------------------------------
	// PROPERTIES
	// ----------------------------------------------------------------
	public int getId() { return this.id; }
	public void  setId(int id) { this.id = id; }
	public String getTitle() { return this.title; }
	public void setTitle(String title) { this.title = title; }
	public String getBgPath() { return this.bg_path; }
	/**
	 * Setting the background path also sets the style name by removing ".wav", e.g. "funk.wav"
	 * gives "funk". A null path throws here, and every ".wav" in the string is removed, not only
	 * the suffix.
	 */
	public void setBgPath(String bgpath) { this.bg_path = bgpath; this.setStyleName(bgpath.replace(".wav", "")); }	
	/**
	 * Calling setStyleName after setBgPath overrides the derived name until setBgPath is called
	 * again.
	 */
	public void setStyleName(String sname){
		this.style_name = sname;
	}
	public String getStyleName() {
		return style_name;
	}
	public float getTempo() { return this.tempo; }
	public void setTempo(float tempo) { this.tempo = tempo; }
	public int getLength() { return this.length; }
	public void setLength(int length) { this.length = length; }
	public int getPackId() { return this.pack_id; }
	public void setPackId(int pack_id) { this.pack_id = pack_id; }
	public String getPreviewPath() { return this.preview_path; }
	public void setPreviewPath(String preview_path) { this.preview_path = preview_path;}
	public int getArtistId() { return this.artist_id; }	
	public void setArtistId(int artist_id) { this.artist_id = artist_id; }
	public int getAcapella() { return this.acapella; }
	public void setAcapella(int acapella) { this.acapella = acapella; }
	public int getTransposeAmt() { return this.transpose_amt; }
	public void setTransposeAmt(int transpose_amt) { this.transpose_amt = transpose_amt; }
	public int getLoopStart() { return this.loop_start; }
	public void setLoopStart(int loop_start) { this.loop_start = loop_start; }
	public int getLoopEnd() { return this.loop_end; }
	public void setLoopEnd(int loop_end) { this.loop_end = loop_end; }
	public int getEndPos() { return this.end_pos; }
	public void setEndPos(int end_pos) { this.end_pos = end_pos; }
	public float getHarmonyProb() { return this.harmony_prob; }
	public void setHarmonyProb(float harmony_prob) { this.harmony_prob = harmony_prob; }
	public int getDisplayOrder() { return this.display_order; }
	public void setDisplayOrder(int dis_ord) { this.display_order = dis_ord; }
	public float getPrice() { return this.price; }
	public void setPrice(float price) { this.price = price; }
	public int getGroupId() { return this.group_id; }
	public void setGroupId(int group_id) { this.group_id = group_id; }
	public int getMeter() { return this.meter; }
	public void setMeter(int meter) { this.meter = meter; }	
	public int getMelodyStart() { return this.melody_start; }
	public void setMelodyStart(int melody_st) { this.melody_start = melody_st; }
	public String getDownloadIdentifier() { return this.download_identifier; }
	public void setDownloadIdentifier(String download_identifier){
		this.download_identifier = download_identifier;
	}
	public String getArtistName() { return this.artist_name; }
	public void setArtistName(String artistName){
		this.artist_name = artistName;
	}
	public String getPackIdentifier() { return this.pack_identifier; }
	public void setPackIdentifier(String packIdentifier){
		this.pack_identifier = packIdentifier;
	}

	/**
	 * Checks for the given style's backing track by trying to both find it embedded
	 * in the apk, or externally located inside the styles' directory. Meant to verify
	 * a style's existence, not it's full validity (e.g. it may be a semi-downloaded
	 * file).
	 * @param context Context to use, mostly for AssetManager.
	 * @return true if the style exists, false otherwise.
	 */
	public boolean isStyleExists(Context context) {
		// The lookup always uses ".ogg", whatever extension bg_path had; "funk" becomes
		// "funk.ogg".
		String bgFileName = this.getStyleName() + ".ogg";
		long assetFileOffset = Util.getAssetFileOffset("trax/" + bgFileName,context.getAssets(),false);
		// An offset of -1 means the file is not among the APK assets under "trax/". Only then is
		// the external styles directory checked.
		if(assetFileOffset == -1) {
			// getStyleDir already ends with a separator, so the file name is appended directly.
			File outputFile = new File(getStyleDir(context) + bgFileName);
			return outputFile.exists();
		} else {
			return true;
		}
	}
	/**
	 * Checks strictly for the existance of the given style's audio track
	 * inside the styles' directory. Does not look for it among the
	 * APK's assets.
	 * @param context Context to use for the directory manager.
	 * @return true if the style exists externally, false otherwise.
	 */
	public boolean isStyleExternal(Context context) {
		// Only the external copy is checked, so a style bundled in the APK gives false here.
		String bgFileName = this.getStyleName() + ".ogg";
		File outputFile = new File(getStyleDir(context) + bgFileName);
		return outputFile.exists();
	}
	
	public String GetZipFilename() {
		// The name is built even when download_identifier is null, which gives "null.zip".
		return this.getDownloadIdentifier() + ".zip";
	}
	
	public Uri GetZipUri(Context context) {
		File stylesDir = DirectoryManager.GetStylesDir(context);
		// This is the same styles directory and file name as getPathToZip, but expressed as a file
		// Uri and without an existence check.
		Uri uri = Uri.withAppendedPath(Uri.fromFile(stylesDir),this.getDownloadIdentifier() + ".zip");
		return uri;
	}
	
	/**
	 * Attempts to find the style's `.zip` container file in the
	 * styles' directory.
	 * @param context Context to use for the directory manager.
	 * @return String representation of the full path to the style's
	 * file, or null if it doesn't exist.
	 */
	public String getPathToZip(Context context) {
		// An explicit separator is added here because GetStylesDir's result is concatenated as a
		// string, unlike getStyleDir.
		String zipPath = DirectoryManager.GetStylesDir(context) + File.separator + this.getDownloadIdentifier() + ".zip";
		File zipFile = new File(zipPath);
		if(!zipFile.exists()) {
			// A missing zip gives null rather than an empty string, so callers must check for
			// null.
			zipPath=null;
		}
		return zipPath;
	}
	
	public String getStyleDir(Context context) {
		// The trailing separator is required by the callers, which append bare file names.
		return (DirectoryManager.GetStylesDir(context) + File.separator + "trax" + File.separator);
	}
}
