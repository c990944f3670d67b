/*
 * Carries one in-app message between the messages table and the code that shows it, as plain
 * fields with one getter and setter each and no validation. Every numeric field starts at Java's
 * default of 0 except showCount, whose -1 start marks a count not yet known. Nothing here parses
 * the url or checks the category or type values.
 */
package com.peldador.songify;

/** One in-app message, as kept in the "messages" table. */
public class IMsg {
	private int id;
	private String title;
	private String description;
	private String url;
	private int category;
	private int type;
	private int maxDisplayNum;
	/** -1 until read or set: IMessageDbHelper.updateMsg then keeps the stored count. */
	private int showCount = -1;
	private int idefault;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getCategory() { return category; }
	public void setCategory(int category) { this.category = category; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getMaxDisplayNum() { return maxDisplayNum; }
	public void setMaxDisplayNum(int maxDisplayNum) { this.maxDisplayNum = maxDisplayNum; }
	public int getShowCount() { return showCount; }
	/**
	 * Setting any count of 0 or more replaces the -1 marker, so the stored count is no longer kept
	 * on update.
	 */
	public void setShowCount(int showCount) { this.showCount = showCount; }
	public int getIdefault() { return idefault; }
	public void setIdefault(int idefault) { this.idefault = idefault; }
}
