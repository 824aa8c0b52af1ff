/* Stand-in for Google Play Billing (see BillingClient): a product of the store's catalogue. */
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    final String title;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, String productType, String title, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** The catalogue sells no subscriptions. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Null even for SUBS products, where Play Billing lists their offers.
        return null;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private String offerToken;

        /**
         * Always null here; Play Billing gives each offer a token.
         */
        public String getOfferToken() {
            return offerToken;
        }
    }
}
