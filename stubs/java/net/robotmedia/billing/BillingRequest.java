// Stand-in (stubs/) for the in-app billing library's request type: its response codes.
package net.robotmedia.billing;

public class BillingRequest {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}
}
