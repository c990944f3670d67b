// Stand-in (stubs/) for the Amazon in-app purchasing SDK: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	/**
	 * No ALREADY_ENTITLED status here, unlike the SDK's enum.
	 */
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU
	}

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() { return requestId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }
}
