/*
 * Plain data holder for one coin pack: each field is set and read through its own accessor, with
 * no checks and no derived values. The price is kept as a string, so no arithmetic is done on it
 * here.
 */
package com.peldador.songify;

/** A pack of coins sold in the coins store; amount counts the free bonus coins too. */
public class CoinPack {
	private String name;
	private int amount;
	private String identifier;
	private boolean visible;
	/**
	 * The bonus part of the pack, already included in amount, so adding the two would count the
	 * bonus twice.
	 */
	private int freeAmount;
	private String price;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	/**
	 * Visible has a setter but no getter, so within this class the flag is written and never read
	 * back.
	 */
	public void setVisible(boolean visible) { this.visible = visible; }
	public int getFreeAmount() { return freeAmount; }
	public void setFreeAmount(int freeAmount) { this.freeAmount = freeAmount; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
}
