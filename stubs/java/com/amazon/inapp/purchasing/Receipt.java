// Stand-in (stubs/) for the Amazon in-app purchasing SDK: the receipt of a purchase.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;

	/**
	 * Only the sku is kept; the SDK's receipt also has an item type and a purchase token.
	 */
	Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() { return sku; }
}
