/*
 * Stand-in for Google Analytics for Android's hit builders
 * (com.google.android.gms.analytics.HitBuilders): each builder gathers a hit's fields under their
 * Measurement Protocol names ("&t" hit type, "&ec"/"&ea" event category/action, "&pr1.." products,
 * the product action's fields) and build() hands them over.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> fields = new HashMap<>();
        private int products;

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        protected T set(String key, String value) {
            fields.put(key, value);
            return self();
        }

        public T addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.fields.entrySet()) {
                fields.put("&pr" + products + e.getKey(), e.getValue());
            }
            return self();
        }

        public T setProductAction(ProductAction action) {
            fields.putAll(action.fields);
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
