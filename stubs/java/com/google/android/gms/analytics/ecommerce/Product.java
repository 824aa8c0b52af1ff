/*
 * Stand-in for Google Analytics for Android's ecommerce product
 * (com.google.android.gms.analytics.ecommerce.Product): it gathers the product's fields under their
 * Measurement Protocol suffixes ("id", "nm", "ca", "br", "va", "pr", "qt"), which a hit builder
 * numbers ("&pr1id", ...) when the product is added.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    /** The product's fields, read by HitBuilders. */
    public final Map<String, String> fields = new HashMap<>();

    private Product set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String id) { return set("id", id); }

    public Product setName(String name) { return set("nm", name); }

    public Product setCategory(String category) { return set("ca", category); }

    public Product setBrand(String brand) { return set("br", brand); }

    public Product setVariant(String variant) { return set("va", variant); }

    public Product setPrice(double price) { return set("pr", String.valueOf(price)); }

    public Product setQuantity(int quantity) { return set("qt", String.valueOf(quantity)); }
}
