// Stand-in for Google Play Billing 5 (not served here): connects at once, holds a small catalogue of
// subscription products with prices and free trials, owns no purchases, and ends every purchase flow
// with USER_CANCELED, so the app stays unpaid. Only tests may give it purchases
// (setPurchasesForTesting). Callbacks arrive on the main thread, as with the real service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class BillingClient {

    /**
     * Defines five of the library's response codes, with the same values; others, such as ERROR
     * (6) and ITEM_ALREADY_OWNED (7), are absent.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // product id, title, price in micros, billing period, free trial period (or null), extra offer tag (or null)
    private static final Object[][] SUBSCRIPTIONS = {
            {"full_subscription_v3", "Premium, annual", 19990000L, "P1Y", "P2W", null},
            {"full_subscription_one_month_v3", "Premium, one month", 2990000L, "P1M", "P1W", null},
            {"full_subscription_v4", "Premium, annual", 24990000L, "P1Y", "P2W", null},
            {"full_subscription_one_month_v4", "Premium, one month", 3490000L, "P1M", "P1W", null},
            {"full_subscription_v5", "Premium, annual", 29990000L, "P1Y", "P2W", null},
            {"full_subscription_one_month_v5", "Premium, one month", 3990000L, "P1M", "P1W", null},
            {"full_subscription_year", "Premium, annual", 19990000L, "P1Y", null, null},
            {"full_subscription_year_specialoffer", "Premium, annual", 15990000L, "P1Y", null, "minus-20-percent"},
    };
    private static final String CURRENCY = "EUR";

    private static final List<Purchase> testPurchases = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays true from startConnection until endConnection; the library exposes its connection
     * state through isReady(), which this class lacks.
     */
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, whereas the library needs it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test-only hook, never called from the app: the purchases the client owns from now on.
     * queryPurchasesAsync reports them and a purchase flow for one of their products ends with it.
     * Null or an empty list restores the default: no purchases.
     */
    public static void setPurchasesForTesting(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) {
            testPurchases.addAll(purchases);
        }
    }

    /**
     * Always succeeds at once and never calls onBillingServiceDisconnected; it also reconnects
     * after endConnection, while the library's client can't be reused once ended.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = findProduct(product.productId);
                // Only catalogue subscriptions can match, so an INAPP query always returns an
                // empty list, unlike the library, which asks Play for any product.
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult billingResult = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(billingResult, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        if (ready) {
            synchronized (testPurchases) {
                for (Purchase purchase : testPurchases) {
                    if (typeOf(purchase.getProducts().get(0)).equals(params.productType)) {
                        owned.add(purchase);
                    }
                }
            }
        }
        final BillingResult billingResult = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(billingResult, owned);
            }
        });
    }

    /**
     * Shows no purchase screen: the flow ends at once through the PurchasesUpdatedListener, with
     * USER_CANCELED unless a test gave the client a purchase of the product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        BillingFlowParams.ProductDetailsParams productParams = params.productDetailsParamsList.get(0);
        ProductDetails details = productParams.productDetails;
        if (details.getSubscriptionOfferDetails() != null && !hasOffer(details, productParams.offerToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final List<Purchase> bought = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getProducts().contains(details.getProductId())) {
                    bought.add(purchase);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult = result(ownedPurchase(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        testPurchases.remove(purchase);
        final BillingResult billingResult = result(purchase != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(billingResult, params.purchaseToken);
            }
        });
    }

    private Purchase ownedPurchase(String purchaseToken) {
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (ready && purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static boolean hasOffer(ProductDetails details, String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private static String typeOf(String productId) {
        return findProduct(productId) != null ? ProductType.SUBS : ProductType.INAPP;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /**
     * Each catalogue subscription has a base offer tagged with its period ("p1y", "p1m"); one with a
     * free trial has a second offer tagged also "freetrial" whose first phase is the free trial.
     */
    private static ProductDetails findProduct(String productId) {
        for (Object[] row : SUBSCRIPTIONS) {
            if (!row[0].equals(productId)) {
                continue;
            }
            long price = (Long) row[2];
            String period = (String) row[3];
            String trialPeriod = (String) row[4];
            String periodTag = period.toLowerCase();
            ProductDetails.PricingPhase basePhase =
                    new ProductDetails.PricingPhase(formatPrice(price), price, CURRENCY, period, 0);

            List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
            List<String> baseTags = row[5] == null ? Arrays.asList(periodTag) : Arrays.asList(periodTag, (String) row[5]);
            offers.add(new ProductDetails.SubscriptionOfferDetails(productId + ":" + String.join(":", baseTags),
                    baseTags, new ProductDetails.PricingPhases(Arrays.asList(basePhase))));
            if (trialPeriod != null) {
                ProductDetails.PricingPhase trialPhase =
                        new ProductDetails.PricingPhase("Free", 0, CURRENCY, trialPeriod, 1);
                offers.add(new ProductDetails.SubscriptionOfferDetails(productId + ":" + periodTag + ":freetrial",
                        Arrays.asList(periodTag, "freetrial"),
                        new ProductDetails.PricingPhases(Arrays.asList(trialPhase, basePhase))));
            }
            return new ProductDetails(productId, ProductType.SUBS, (String) row[1], null, offers);
        }
        return null;
    }

    private static String formatPrice(long priceAmountMicros) {
        // Formats with the device's default locale, whereas the library returns the price string
        // that Play formats.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(CURRENCY));
        return format.format(priceAmountMicros / 1000000.0);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled = false;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        /** Like the real library: needs a listener and pending purchases enabled. */
        public BillingClient build() {
            if (listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener and enablePendingPurchases() are required");
            }
            return new BillingClient(listener);
        }
    }
}
