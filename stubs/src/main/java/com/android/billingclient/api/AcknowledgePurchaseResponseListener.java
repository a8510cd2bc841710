// Stand-in for Google Play Billing 5 (not served here): told when a purchase has been acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
