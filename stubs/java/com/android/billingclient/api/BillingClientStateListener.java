/* Stand-in for Google Play Billing (see BillingClient): hears whether the connection to the store is set up. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
