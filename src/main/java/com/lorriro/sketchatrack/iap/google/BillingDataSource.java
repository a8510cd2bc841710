/*
 * Keeps a single Play Billing client for the app. Construction starts the connection, and a
 * successful setup queries the product details and the owned purchases. Every purchase, from a
 * flow or from a query, goes through processPurchaseList, which consumes or acknowledges it and
 * then hands it to the current listener. getInstance swaps the listener in place, so results go to
 * whoever called it last. dispose ends the connection and clears the singleton, so the next
 * getInstance builds a new client.
 */
package com.lorriro.sketchatrack.iap.google;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorriro.sketchatrack.iap.SubscriptionOffer;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one Play Billing connection of the app, shared by the activities. It connects once, queries
 * the product details and the owned purchases, starts purchase flows and hands every purchased
 * item to the listener of the activity that asked last. It acknowledges purchases and consumes the
 * consumable ones. Observing an activity's lifecycle, it queries the purchases again on each resume.
 */
public class BillingDataSource implements DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    public interface InAppPurchasesListener {

        /**
         * Called for each purchased item, from a purchase flow or from the owned purchases.
         */
        void processPurchase(Purchase purchase);

        /**
         * Called once for each product in a successful details response, for in-app and
         * subscription products alike.
         */
        void onSkuDetailsReceived(ProductDetails productDetails);

        /**
         * Called before the owned purchases of both product types are queried.
         */
        void beforePurchasesQueried();

        /**
         * Called once per product type (BillingClient.ProductType) with its owned purchases.
         */
        void onPurchasesQueried(List<Purchase> purchasesList, String productType);
    }

    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile BillingDataSource sInstance = null;

    private final BillingClient billingClient;
    private final List<String> knownInAppSkus;
    private final List<String> knownSubscriptionSkus;
    private final List<String> consumableSkus;
    private InAppPurchasesListener listener;
    /**
     * Keyed by product id and filled from the details responses; a later response replaces an
     * entry. launchBillingFlow(sku) reads it. The synchronized wrapper makes each single put or
     * get atomic.
     */
    private final Map<String, ProductDetails> productDetailsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * True only between a successful setup and a disconnect or dispose. getInstance and onResume
     * check it so they never query a client that is not connected.
     */
    private boolean billingSetupComplete = false;
    /**
     * Once set, setup results are ignored and no reconnect is attempted.
     */
    private boolean disposed = false;

    private BillingDataSource(Application application, String[] knownInAppSkus, String[] knownSubscriptionSkus,
                              String[] consumableSkus, InAppPurchasesListener listener) {
        // The arrays are wrapped, not copied, and must not be null. Only the arrays passed to the
        // first getInstance call are ever used.
        this.knownInAppSkus = Arrays.asList(knownInAppSkus);
        this.knownSubscriptionSkus = Arrays.asList(knownSubscriptionSkus);
        this.consumableSkus = Arrays.asList(consumableSkus);
        this.listener = listener;

        // Registering this as the listener routes purchase-flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous. The first queries run in onBillingSetupFinished, so the
        // constructor and the first getInstance call do not query anything themselves.
        billingClient.startConnection(this);
    }

    /**
     * Creates the shared instance on the first call. Every call makes the given listener the one
     * that receives the results; with querySkuDetails the product details are queried again once
     * connected.
     */
    public static BillingDataSource getInstance(Application application, String[] knownInAppSkus,
                                                String[] knownSubscriptionSkus, String[] consumableSkus,
                                                InAppPurchasesListener listener, boolean querySkuDetails) {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two threads from each building a client.
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(application, knownInAppSkus, knownSubscriptionSkus,
                            consumableSkus, listener);
                    // The first call returns here. The listener is already set by the constructor,
                    // and querySkuDetails is not needed because setup queries the details anyway.
                    return sInstance;
                }
            }
        }
        // Later calls only replace the listener; their application and product arrays are ignored.
        sInstance.listener = listener;
        // Before setup completes the query is skipped, because onBillingSetupFinished will run it.
        if (querySkuDetails && sInstance.billingSetupComplete) {
            sInstance.queryProductDetails();
        }
        return sInstance;
    }

    /**
     * Null before the first getInstance call and after dispose.
     */
    public static BillingDataSource getInstanceNullable() {
        return sInstance;
    }

    //region connection
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Utils.log(Utils.LOG_TAG, "BillingDataSource: setup finished: " + billingResult.getResponseCode());
        // Covers a dispose that happens while the connection is still being set up.
        if (disposed) return;

        // With any other code, billingSetupComplete stays false and nothing is queried, so
        // onResume and getInstance skip their queries too.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingSetupComplete = true;
            queryProductDetails();
            refreshPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Utils.log(Utils.LOG_TAG, "BillingDataSource: service disconnected");
        // Cleared first, so nothing queries the client until the new setup succeeds. That setup
        // then queries details and purchases again.
        billingSetupComplete = false;
        if (!disposed) {
            // Reconnects with this as the state listener, which leads back to
            // onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    public void dispose() {
        Utils.log(Utils.LOG_TAG, "BillingDataSource: dispose");
        disposed = true;
        billingSetupComplete = false;
        listener = null;
        billingClient.endConnection();
        synchronized (BillingDataSource.class) {
            // Clears the field only if it still holds this instance, so disposing an older
            // instance cannot drop a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Runs only when this object has been added as an observer of a lifecycle. It refreshes
     * purchases on each resume once setup has succeeded.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (billingSetupComplete) {
            refreshPurchases();
        }
    }
    //endregion

    //region product details
    private void queryProductDetails() {
        // One query per product type, each with its own callback and log line.
        queryProductDetails(knownInAppSkus, BillingClient.ProductType.INAPP);
        queryProductDetails(knownSubscriptionSkus, BillingClient.ProductType.SUBS);
    }

    private void queryProductDetails(List<String> skus, String productType) {
        // Skips the call when no products of this type are configured, so the listener hears
        // nothing for that type.
        if (skus.isEmpty()) return;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skus) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build());
        }

        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        Utils.log(Utils.LOG_TAG, "BillingDataSource: product details (" + productType + "): "
                                + billingResult.getResponseCode() + ", " + productDetailsList.size());
                        // On an error nothing is cached and the listener is not called, so
                        // launchBillingFlow(sku) keeps failing for these products until a later
                        // query succeeds.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

                        for (ProductDetails productDetails : productDetailsList) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                            if (listener != null) {
                                listener.onSkuDetailsReceived(productDetails);
                            }
                        }
                    }
                });
    }
    //endregion

    //region purchases
    private void refreshPurchases() {
        // beforePurchasesQueried runs once. onPurchasesQueried then follows once for each type
        // whose query succeeds, in whatever order the async responses arrive.
        if (listener != null) {
            listener.beforePurchasesQueried();
        }
        queryPurchases(BillingClient.ProductType.INAPP);
        queryPurchases(BillingClient.ProductType.SUBS);
    }

    private void queryPurchases(final String productType) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchases) {
                        // A failed query skips both processPurchaseList and onPurchasesQueried for
                        // this type.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Utils.log(Utils.LOG_TAG, "BillingDataSource: query purchases failed: "
                                    + billingResult.getDebugMessage());
                            return;
                        }
                        // Processing comes first, so the listener receives processPurchase for
                        // each purchased item before onPurchasesQueried gets the whole list.
                        processPurchaseList(purchases);
                        if (listener != null) {
                            listener.onPurchasesQueried(purchases, productType);
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        Utils.log(Utils.LOG_TAG, "BillingDataSource: purchases updated: " + billingResult.getResponseCode());
        // A cancelled or failed flow, or a null list, changes nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchaseList(purchases);
        }
    }

    private void processPurchaseList(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Skips anything not yet PURCHASED: it is not consumed, not acknowledged and not
            // passed to the listener.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

            // Only the first product of a purchase decides whether it is consumable.
            if (consumableSkus.contains(purchase.getProducts().get(0))) {
                consumePurchase(purchase);
            } else if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }

            // The listener is called right after the async consume or acknowledge starts, without
            // waiting for its result.
            if (listener != null) {
                listener.processPurchase(purchase);
            }
        }
    }

    /**
     * The result is only logged. If the acknowledgement fails, the next refreshPurchases sees
     * isAcknowledged false and tries again.
     */
    private void acknowledgePurchase(Purchase purchase) {
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Utils.log(Utils.LOG_TAG, "BillingDataSource: purchase acknowledged: " + billingResult.getResponseCode());
                    }
                });
    }

    /**
     * The result is only logged. A purchase whose consumption failed can return in the next query,
     * where it is consumed again and passed to the listener again.
     */
    private void consumePurchase(Purchase purchase) {
        billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        Utils.log(Utils.LOG_TAG, "BillingDataSource: purchase consumed: " + billingResult.getResponseCode());
                    }
                });
    }
    //endregion

    //region purchase flow
    public void launchBillingFlow(Activity activity, SubscriptionOffer subscriptionOffer) {
        // An offer built with the empty constructor has no product details and cannot start a
        // flow.
        if (subscriptionOffer.getProductDetails() == null) {
            Utils.log(Utils.LOG_TAG, "BillingDataSource: offer without product details");
            return;
        }
        launchBillingFlow(activity, subscriptionOffer.getProductDetails(), subscriptionOffer.getOfferToken());
    }

    /**
     * For a subscription the first offer of the product is bought.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        // Only products whose details have arrived are known. Before the first successful
        // response, this logs and returns.
        ProductDetails productDetails = productDetailsMap.get(sku);
        if (productDetails == null) {
            Utils.log(Utils.LOG_TAG, "BillingDataSource: no product details for " + sku);
            return;
        }
        // In-app products have no subscription offers, so their offer token stays null.
        String offerToken = null;
        if (productDetails.getSubscriptionOfferDetails() != null
                && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        launchBillingFlow(activity, productDetails, offerToken);
    }

    private void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken) {
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // The token is set only when present, which is the case for subscriptions.
        if (offerToken != null) {
            productParams.setOfferToken(offerToken);
        }

        // The returned result only tells whether the flow started and is logged. The purchase
        // itself arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build());
        Utils.log(Utils.LOG_TAG, "BillingDataSource: launch billing flow for " + productDetails.getProductId()
                + ": " + billingResult.getResponseCode());
    }
    //endregion
}
