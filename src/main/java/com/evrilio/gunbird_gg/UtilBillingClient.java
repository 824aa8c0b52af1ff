/*
 * Wraps the Play Billing client as one shared object that sells a fixed set of one-time in-app
 * products and reports every result to native code through static AppActivity methods. Initialize
 * must run first: it builds the client with a purchase listener, connects, loads details for the
 * CHARGE_CODE ids, sends their ids and formatted prices to native code once as two pipe-joined
 * strings, and then replays any purchases the account still owns. A purchase starts with
 * launchPurchaseFlowV7, using a ProductDetails from getProductDetails, and its result arrives
 * later in the listener, which hands it to handlePurchase. handlePurchase acknowledges the
 * purchase if needed and then consumes it; only a successful consume reports the product id to
 * native code, so each item can be bought again. onDestroy ends the connection and drops the
 * shared instance.
 */
package com.evrilio.gunbird_gg;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one BillingClient and the cached product details; every billing callback runs
 * asynchronously and writes back into the fields below.
 */
public class UtilBillingClient {

    /**
     * Created lazily by getInstance and reset to null by onDestroy, so a getInstance after
     * teardown returns a fresh object that needs Initialize again.
     */
    private static UtilBillingClient mInstance = null;

    private static final String mPublicKey = "";

    private BillingClient billingClient;
    /**
     * Filled by the product-details callback in Initialize; it stays null until that query
     * succeeds, and getProductDetails returns null while it is.
     */
    private List<ProductDetails> mProductDetailsList;


    private static ArrayList<String> mSkus = new ArrayList<String>();
    /**
     * Ids sent in the startup details query and the set that shouldConsume accepts; the order of
     * the pipe-joined price string follows the query result, not this array.
     */
    private static final String CHARGE_CODE[] = {
            "gunbird110", "gunbird1200", "gunbird30", "gunbird300",
            "gunbird53", "gunbird550"
    };

    /**
     * CHARGE_NAME, CHARGE_PRICE and CHARGE_QUANTITY line up with CHARGE_CODE by index: index 1
     * pairs "gunbird1200" with "1200 Gem", price 99000 and quantity 1200, so an entry added to one
     * array must be added at the same index in all four.
     */
    private static String CHARGE_NAME[] = {
            "110 Gem", "1200 Gem", "30 Gem", "300 Gem",
            "53 Gem", "550 Gem"
    };


    private static double CHARGE_PRICE[] = {
            11000, 99000, 3300, 29700,
            5500, 49500
    };


    private static int CHARGE_QUANTITY[] = {
            110, 1200, 30, 300,
            53, 550
    };

    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Set true once the connection reports OK; nothing in this class resets it.
     */
    private boolean mPurchaseLogin = false;
    /**
     * Guards the single send of prices to native code, so a later successful details query on the
     * same instance does not send them again.
     */
    private boolean mPurchasePrice = false;

    /**
     * Set true when the listener receives at least one purchase, and false on cancellation or any
     * other error code.
     */
    private boolean isPurchaseInProgress  = false;
    /**
     * Returns the shared instance, creating it on the first call and on the first call after
     * onDestroy.
     */
    public static UtilBillingClient getInstance() {
        if (mInstance == null) {
            mInstance = new UtilBillingClient();
        }
        return mInstance;
    }

    /**
     * Must be called before any other billing method here, because billingClient stays null until
     * this line's builder runs.
     */
    public void Initialize(Context context){
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // A purchase is handled only for an OK code with a non-null list, and only the
                // first entry of a non-empty list is processed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.d("Billing","PurchaseUpdatedListner SetSavePurchase  1");
                    if (!list.isEmpty()) {
                        isPurchaseInProgress = true;
                        Purchase purchase = list.get(0);
                        Log.d("Billing","PurchaseUpdatedListner SetSavePurchase  2"+list.get(0).toString());
                        handlePurchase(purchase);
                        Log.d("Billing","==================onPurchasesUpdated    success  1");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Cancellation is reported to native code as the fixed value 1 rather than the
                    // raw response code.
                    AppActivity.nativePurchaseError(1);
                    isPurchaseInProgress =false;
                } else {
                    // Any other response code is passed to native code unchanged.
                    AppActivity.nativePurchaseError(billingResult.getResponseCode());
                    isPurchaseInProgress= false;
                    Log.d("Billing","==================onPurchasesUpdated    failed  2");
                }
            }
        };

        // Enabling pending purchases for one-time products lets purchases arrive in the PENDING
        // state, which handlePurchase only logs.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();

        // One INAPP entry per CHARGE_CODE id; this is the list actually sent in the details query
        // below.
        final List<QueryProductDetailsParams.Product> productParamsList = new ArrayList<>();
        for (String productId : CHARGE_CODE) {
            productParamsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        List<QueryProductDetailsParams.Product> productParamsListSubs = new ArrayList<>();
        for (String productId : mSkus) {
            productParamsListSubs.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }


        // Connecting is asynchronous; the details query, the price report and the purchase replay
        // all run inside this callback, and only when setup returns OK, while a non-OK setup
        // result leads to no further action.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mPurchaseLogin = true;
                    // If this feature check does not return OK, initialization stops here: no
                    // product details are cached, so getProductDetails keeps returning null and no
                    // prices reach native code.
                    BillingResult billingResult = billingClient.isFeatureSupported("fff");
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.d("Billing", "Google Play Billing Library v7 not supported");
                        return;
                    }

                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(productParamsList)
                            .build();

                    // The catch covers exceptions thrown while issuing the query, not ones thrown
                    // later inside the asynchronous callback.
                    try {
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                                    // Cached before prices are sent so getProductDetails can
                                    // resolve ids; each successful response replaces the previous
                                    // list.
                                    mProductDetailsList = productDetailsList;
                                    for (ProductDetails productDetails : productDetailsList) {
                                        String productId = productDetails.getProductId();
                                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                        String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                    }

                                    // The flag is set before building the strings, so even an
                                    // empty result counts as the one send.
                                    if (!mPurchasePrice) {
                                        int first = 1;
                                        String product_code = "";
                                        String product_price = "";
                                        mPurchasePrice = true;

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (ProductDetails productDetails : productDetailsList) {
                                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                                if (oneTimePurchaseOfferDetails == null) {
                                                    continue;
                                                }

                                                String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();

                                                // Builds two aligned strings: if the result holds
                                                // gunbird30 then gunbird53, native code gets
                                                // "gunbird30|gunbird53" and the two formatted prices
                                                // joined the same way; products without one-time
                                                // offer details are skipped in both strings, which
                                                // keeps the positions matched.
                                                if (first == 1) {
                                                    first = 0;
                                                    product_code = productDetails.getProductId();
                                                    product_price = formattedPrice;
                                                } else {
                                                    product_code += "|" + productDetails.getProductId();
                                                    product_price += "|" + formattedPrice;
                                                }
                                            }
                                            AppActivity.nativePurchasePrice(product_code, product_price);
                                        }
                                    }

                                    // After prices, purchases the account still owns are replayed
                                    // through handlePurchase, so items bought but not yet consumed
                                    // get acknowledged, consumed and delivered.
                                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build();

                                    // Every returned purchase is passed on whatever its state;
                                    // handlePurchase acts on PURCHASED, logs PENDING and ignores
                                    // the rest.
                                    billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult1, list) -> {
                                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            for (Purchase purchase : list) {
                                                handlePurchase(purchase);
                                            }
                                        }
                                    });
                                }
                                else{
                                    Log.d("Billing", "billingClient.queryProductDetailsAsync billingResult.getResponseCode() :" + billingResult.getResponseCode());
                                }
                            }
                        });
                    } catch (Exception e) {

                        Log.d("Billing", "billingClient.queryProductDetailsAsync"+e.getMessage());
                    }
                }
            }


            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    /**
     * Linear search of the cached list by exact id; returns null before details have loaded, for a
     * null id, or for an id the store did not return.
     */
    public ProductDetails getProductDetails(String productId){
        if (mProductDetailsList == null)
            return null;
        if(productId == null)
            return null;

        for(ProductDetails productDetail : mProductDetailsList){
            if(productDetail.getProductId().equals(productId)){
                return productDetail;
            }
        }
        return null;
    }


    /**
     * Opens the store purchase sheet on the given activity; the outcome is not returned here but
     * delivered later to purchasesUpdatedListener, and a null productDetails returns with no
     * native callback.
     */
    public void launchPurchaseFlowV7(Activity activity, ProductDetails productDetails, int offerIndex) {
        Log.d("Billing","launchPurchaseFlowV7");
            if (productDetails == null) {

                return;
            }

            setSavePurchasedItem(productDetails.getProductId());

            String selectedOfferToken = null;
            // offerIndex is read only for subscription products, so for the INAPP products queried
            // in Initialize no offer token is set; for a subscription it must be a valid index
            // into the offer list or get throws.
            if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOffers != null && !subscriptionOffers.isEmpty()) {
                    selectedOfferToken = subscriptionOffers.get(offerIndex).getOfferToken();
                }
            }
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);

            if (selectedOfferToken != null) {
                productDetailsParamsBuilder.setOfferToken(selectedOfferToken);
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParamsBuilder.build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // A non-OK launch result is only logged; no native callback is made on this path.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("Billing","launchPurchaseFlowV7 OK");
            } else {
                Log.e("HANDLER_JNI_PURCHASE", "Error launching billing flow: " + billingResult.getDebugMessage());
            }

    }



    // 결제 처리
    public void handlePurchase(Purchase purchase) {
        // Acknowledges an unacknowledged PURCHASED item and then consumes it, or consumes it at
        // once if already acknowledged; both paths end in consumePurchase, which delivers the
        // item, while PENDING is only logged and any other state is ignored.
        Log.d("Billing","handlePurchase");

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();


                // Consumption waits for the acknowledgement to succeed; on failure native code
                // receives the error code and the purchase stays owned and unconsumed.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        consumePurchase(purchase);
                        Log.d("Billing","==================handlePurchase    success  1");
                    } else {
                        Log.d("Billing","==================handlePurchase    error  1");
                        AppActivity.nativePurchaseError(billingResult.getResponseCode());
                    }
                });
            }
            else {
                // 구매가 이미 확인된 경우, 즉시 소비 처리
                consumePurchase(purchase);
                Log.d("Billing", "Purchase already acknowledged: " + purchase.getPurchaseToken());
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d("Billing","==================handlePurchase    Pending  6");
        }
    }

    // 상품 소비 처리
    private void consumePurchase(Purchase purchase) {
        // Consuming removes ownership so the same product can be bought again; nativePurchase is
        // called only after a successful consume, which makes this the single point where native
        // code learns of a completed purchase.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Uses the first product id of the purchase, matching the single-product flows
                // built in this class.
                AppActivity.nativePurchase(purchase.getSkus().get(0));
                Log.d("NativePurchase",".....................................consumePurchase"+purchase.getSkus().get(0));
                setSavePurchasedItemClear();
            } else {
                // Handle the error.
                AppActivity.nativePurchaseError(billingResult.getResponseCode());
                Log.w("BillingClient", "Error consuming purchase with token. Response code: " + billingResult.getResponseCode());
            }
        });
    }

    // 특정 상품이 소비 가능한지 확인하는 메소드
    boolean shouldConsume(Purchase purchase) {
        // True only when the first product id exactly equals a CHARGE_CODE entry: "gunbird300"
        // matches, "Gunbird300" does not.
        String sku = purchase.getSkus().get(0);
        for(String code : CHARGE_CODE)
        {
            if(sku.equals(code))
                return true;

        }
        return false;
    }

    /**
     * Only logs the id; launchPurchaseFlowV7 calls it before opening the flow.
     */
    public void setSavePurchasedItem(String purchasedItem) {
        Log.d("Billing","setSavePurchasedItem" +purchasedItem);
    }

    /**
     * Only logs; called after each successful consume and once per purchase returned in
     * queryPurchasesAsync.
     */
    public void setSavePurchasedItemClear() {
        Log.d("Billing","setSavePurchasedItemClear");
    }

    public static void JniSavePurchasedItemCheck() {
        Log.d("Billing","JniSavePurchasedItemCheck");
        Message msg = new Message();
    }

    /**
     * Restarts the connection on the existing client and, on OK, replays owned purchases; unlike
     * Initialize it reloads neither product details nor prices.
     */
    void reconnectBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The billing client is ready. You can query purchases here.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    queryPurchasesAsync();
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Passes only PURCHASED entries to handlePurchase, but calls setSavePurchasedItemClear for
     * every returned purchase whatever its state.
     */
    void queryPurchasesAsync() {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    (billingResult, list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    handlePurchase(purchase);
                                }
                                setSavePurchasedItemClear();
                            }
                        }
                    }
            );

    }


    /**
     * Ends the connection and clears the shared instance; the next getInstance creates an object
     * whose mPurchasePrice is false again and which must be initialized anew.
     */
    public void onDestroy(){
        if (billingClient != null)
            billingClient.endConnection();
        mInstance = null;
    }


}
