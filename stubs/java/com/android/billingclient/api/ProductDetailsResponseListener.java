/* Stand-in for Google Play Billing (see BillingClient): hears the answer to a product details query. */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
