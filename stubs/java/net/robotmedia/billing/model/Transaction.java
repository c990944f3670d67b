// Stand-in (stubs/) for the in-app billing library's transaction model: its purchase states.
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
