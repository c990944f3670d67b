// Stand-in (stubs/) for the Amazon in-app purchasing SDK: the answer to a purchase updates request, which the app never makes.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
}
