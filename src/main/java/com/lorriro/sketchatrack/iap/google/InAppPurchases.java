/*
 * Wraps the Play Billing client for one activity. The constructor builds a client with pending
 * purchases enabled and starts connecting at once. When setup reports OK, it marks setup
 * successful, requests product details for the given ids as both one-time and subscription types,
 * and queries existing purchases of both types on a background thread. Details arrive
 * asynchronously into a map keyed by product id and are also passed to the listener, and buy
 * launches a flow only for an id already in that map. Purchase updates go straight to the listener
 * given to the builder, and the caller decides whether to acknowledge or consume each one.
 */
package com.lorriro.sketchatrack.iap.google;

import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.RandomString;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchases {

    /**
     * Callback contract for the caller. Purchase updates come through the inherited
     * PurchasesUpdatedListener method. Existing purchases arrive via onPurchasesQueried on the UI
     * thread after each setup that reports OK. Each returned product's details arrive via
     * onSkuDetailsReceived.
     */
    public interface InAppPurchasesListener extends PurchasesUpdatedListener {

        public void onPurchasesQueried(Purchase.PurchasesResult resultInapp, Purchase.PurchasesResult resultSubs);

        public void onSkuDetailsReceived(SkuDetails skuDetails);

    }

    private MainActivity mActivity;

    /**
     * Set to true only after a setup reports OK, and never reset here, even when the service
     * disconnects.
     */
    private boolean mInAppSetupSuccess = false;

    private BillingClient billingClient;

    /**
     * The same id list is sent with both the one-time and the subscription type.
     */
    private List<String> skuList;
    /**
     * Filled by both detail callbacks and read by buy; an id returned by both queries keeps
     * whichever answer arrives last.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private List<String> developerPayloads;
    private RandomString randomString;

    public InAppPurchases(MainActivity activity, InAppPurchasesListener listener, List<String> skuList) {
        mActivity = activity;
        this.skuList = skuList;
        randomString = new RandomString(16);
        developerPayloads = new ArrayList<>();
        // The listener also serves as the purchases-updated listener, so results of launched flows
        // reach it directly; setup starts before the constructor returns.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(listener)
                .enablePendingPurchases().build();
        connectBillingClient(listener);
    }

    /**
     * Confirms a purchase with the store by its token; purchases already acknowledged are skipped,
     * and the result is only logged, whatever its response code.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (billingClient != null && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Utils.log(Utils.LOG_TAG, "purchase acknowledged");
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Consumes a purchase by its token so it can be bought again; like acknowledgePurchase it
     * skips purchases already marked acknowledged, and the outcome is only logged.
     */
    public void consumePurchase(Purchase purchase) {
        if (billingClient != null && !purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Utils.log(Utils.LOG_TAG, "purchase consumed");
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Starts or restarts the connection. On disconnect it calls itself again with the same
     * listener, so each later setup that reports OK repeats both detail queries and produces
     * another onPurchasesQueried call.
     */
    private void connectBillingClient(InAppPurchasesListener listener) {
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Oh noes, there was a problem.
                    Utils.log("Debug", "Problem setting up In-app Billing: " +
                            billingResult.getDebugMessage());
                } else {
                    // Stops before marking setup successful when no client is held.
                    if (billingClient == null) return;
                    // IAP is Ready!
                    mInAppSetupSuccess = true;
                    // Details are requested before the purchase query starts, but both complete
                    // asynchronously, so their callbacks may arrive in either order.
                    querySkuDetails(listener);

                    try {
                        // queryPurchases runs on a worker thread and both results are posted back
                        // together to the UI thread, where the listener receives them.
                        new Thread(new Runnable() {
                            public void run() {
                                Utils.log(Utils.LOG_TAG, "queryPurchases");
                                final Purchase.PurchasesResult resultInapp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                final Purchase.PurchasesResult resultSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPurchasesQueried(resultInapp, resultSubs);
                                    }
                                });
                            }
                        }).start();
                    } catch (Exception e) {
                        Utils.log(Utils.LOG_TAG, "queryPurchases error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Logged after both the failure and the success branch.
                Utils.log("Debug", "Setup In-app Billing");
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the service disconnects.
                connectBillingClient(listener);
            }
        });
    }

    public void dispose() {
    }

    /**
     * Launches the store's purchase screen for a product id. A setup that never reported OK and an
     * id with no stored details both show the same error toast. For example, calling buy right
     * after setup succeeds but before the detail callbacks fire finds the map empty and shows the
     * toast.
     */
    public void buy(String sku) {
        if (mInAppSetupSuccess) {
            SkuDetails skuDetails = skuDetailsMap.get(sku);
            if (skuDetails != null) {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(mActivity, purchaseParams);
            } else {
                Toast.makeText(mActivity, R.string.inapperror, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, R.string.inapperror, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isInAppSetupSuccessful() {
        return mInAppSetupSuccess;
    }

    /**
     * Sends two detail queries for the same id list, one for one-time products and one for
     * subscriptions. Each callback stores every returned entry under its product id and forwards
     * it to the listener. It logs the response code without checking it, so a response with a null
     * list adds nothing.
     */
    private void querySkuDetails(InAppPurchasesListener listener) {
        Utils.log(Utils.LOG_TAG, "query sku details");
        SkuDetailsParams.Builder inparams = SkuDetailsParams.newBuilder();
        inparams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(inparams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Utils.log(Utils.LOG_TAG, "query sku details result: " + billingResult.getResponseCode());
                        // Process the result.
                        if (skuDetailsList != null) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                Utils.log(Utils.LOG_TAG, "query sku details result item: " + skuDetailsList.get(i).getSku());
                                // Map writes are synchronized on the map itself because two query
                                // callbacks fill it.
                                synchronized (skuDetailsMap) {
                                    skuDetailsMap.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                                }
                                listener.onSkuDetailsReceived(skuDetailsList.get(i));
                            }
                        }
                    }
                });

        SkuDetailsParams.Builder subsparams = SkuDetailsParams.newBuilder();
        subsparams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(subsparams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Utils.log(Utils.LOG_TAG, "query sku details result: " + billingResult.getResponseCode());
                        // Process the result.
                        if (skuDetailsList != null) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                Utils.log(Utils.LOG_TAG, "query sku details result item: " + skuDetailsList.get(i).getSku());
                                synchronized (skuDetailsMap) {
                                    skuDetailsMap.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                                }
                                listener.onSkuDetailsReceived(skuDetailsList.get(i));
                            }
                        }
                    }
                });

    }

}
