/*
 * Stand-in for Google Analytics for Android's ecommerce product action
 * (com.google.android.gms.analytics.ecommerce.ProductAction): it gathers the action ("&pa") and
 * the transaction's fields under their Measurement Protocol names ("&ti", "&ta", "&tr", "&tt", "&ts").
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    /** The action's fields, read by HitBuilders. */
    public final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    private ProductAction set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String id) { return set("&ti", id); }

    public ProductAction setTransactionAffiliation(String affiliation) { return set("&ta", affiliation); }

    public ProductAction setTransactionRevenue(double revenue) { return set("&tr", String.valueOf(revenue)); }

    public ProductAction setTransactionTax(double tax) { return set("&tt", String.valueOf(tax)); }

    public ProductAction setTransactionShipping(double shipping) { return set("&ts", String.valueOf(shipping)); }
}
