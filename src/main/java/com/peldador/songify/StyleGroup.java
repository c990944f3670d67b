package com.peldador.songify;

/** A group of styles in the styles store; the colours are 24-bit RGB. */
public class StyleGroup {
	private int id;
	private String name;
	/**
	 * There is no alpha byte, so an Android colour needs 0xFF000000 added or it draws transparent.
	 */
	private int bgColor;
	private int textColor;

	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getBgColor() { return bgColor; }
	public void setBgColor(int bgColor) { this.bgColor = bgColor; }
	public int getTextColor() { return textColor; }
	public void setTextColor(int textColor) { this.textColor = textColor; }
}
