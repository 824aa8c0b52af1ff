/*
 * Stand-in for Google Play Billing's client (the Play Store cannot be had here). Its store sells the
 * products of billing-catalogue.json (stubs/data) and answers each call on the main looper, as the
 * service does. The purchase screen is an activity started for result that the person answers; no
 * payment goes through there, so a purchase completes as paid only for a product in `paid`, which
 * only a test's own code fills. A paid product stays owned, and queryPurchasesAsync finds it, until
 * it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    /** Products paid for, owned until consumed. Only a test's own code adds to it. */
    public static final Set<String> paid = new LinkedHashSet<>();

    /** Querying and buying through ProductDetails, the one feature this store is asked for. */
    private static final String PRODUCT_DETAILS = "fff";
    private static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final Set<String> acknowledged = new HashSet<>();
    private static Map<String, ProductDetails> catalogue;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /** Nothing is held open. */
    public void endConnection() {
    }

    public BillingResult isFeatureSupported(String feature) {
        return PRODUCT_DETAILS.equals(feature) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "not supported: " + feature);
    }

    /** Answers with the asked products that the catalogue holds with that type. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = catalogue().get(p.productId);
            if (d != null && d.getProductType().equals(p.productType)) found.add(d);
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> owned = new ArrayList<>();
        for (String productId : paid) {
            ProductDetails d = catalogue().get(productId);
            if (d != null && d.getProductType().equals(params.productType)) owned.add(purchase(productId));
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /** Starts the purchase screen for the product; the person's answer goes to the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.products.get(0).productDetails;
        PurchaseScreen screen = new PurchaseScreen();
        screen.client = this;
        screen.productId = product.getProductId();
        activity.getFragmentManager().beginTransaction().add(screen, PURCHASE_ACTION).commitNow();
        screen.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("productId", product.getProductId())
                .putExtra("title", product.title).putExtra("price", product.getOneTimePurchaseOfferDetails().getFormattedPrice()), 1);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Takes the purchase screen's answer for the client, without the host activity's part. */
    public static class PurchaseScreen extends Fragment {
        BillingClient client;
        String productId;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (resultCode == Activity.RESULT_OK && paid.contains(productId)) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase(productId));
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
            } else {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            }
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        String productId = owner(params.purchaseToken);
        if (productId != null) acknowledged.add(productId);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(owned(productId)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String productId = owner(params.purchaseToken);
        paid.remove(productId);
        acknowledged.remove(productId);
        main.post(() -> consumeListener.onConsumeResponse(owned(productId), params.purchaseToken));
    }

    private static Purchase purchase(String productId) {
        return new Purchase(productId, "token." + productId, acknowledged.contains(productId));
    }

    /** The owned product that the purchase token belongs to, or null. */
    private static String owner(String purchaseToken) {
        for (String productId : paid) {
            if (purchase(productId).getPurchaseToken().equals(purchaseToken)) return productId;
        }
        return null;
    }

    private static BillingResult owned(String productId) {
        return productId != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }

    private static Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json")) {
                JSONArray products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    catalogue.put(p.getString("productId"), new ProductDetails(p.getString("productId"), p.getString("type"), p.getString("title"), p.getString("price")));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("billing-catalogue.json", e);
            }
        }
        return catalogue;
    }
}
