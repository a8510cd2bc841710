/*
 * Connects the app's purchase UI to one of two stores. An isSamsungBuild activity drives
 * IAPSamsung; other builds use the BillingDataSource instance, which calls back into
 * processPurchase, onSkuDetailsReceived, beforePurchasesQueried and onPurchasesQueried. Product
 * details fill the LiveData subscription offers and a sorted list of offline-tile items. Purchase
 * queries raise proAvailable, and once both in-app and subscription results have arrived with no
 * owned full product, the activity is downgraded. A processed subscription upgrades the activity,
 * stores its purchase time in the "PAID" preferences and logs one-time analytics events; that
 * stored time then drives the fixed-length billing-period arithmetic.
 */
package com.lorriro.sketchatrack.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.iap.api.SubscriptionPurchaseStateRequest;
import com.lorriro.sketchatrack.iap.google.BillingDataSource;
import com.lorriro.sketchatrack.iap.samsung.IAPSamsung;
import com.lorriro.sketchatrack.iap.samsung.SamsungPurchasedCallback;
import com.lorriro.sketchatrack.manager.OnResultListener;
import com.lorriro.sketchatrack.ui.adapter.OfflinePurchaseTilesAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity until onDestroy clears it, so every method that dereferences activity must
 * run before that call.
 */
public class InAppPurchaseManager implements SamsungPurchasedCallback, BillingDataSource.InAppPurchasesListener {
    
    public static final String SKU_FULL_VERSION = "full_version";

    /**
     * The V3, V4 and V5 pairs are chosen by A/B config: onSkuDetailsReceived compares the config
     * value with the last two characters of the product id, e.g. "v5" for both
     * SKU_FULL_SUBSCRIPTION_V5 and SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5.
     */
    public static final String SKU_FULL_SUBSCRIPTION_V5 = "full_subscription_v5"; //annual
    public static final String SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5 = "full_subscription_one_month_v5"; // monthly

    public static final String SKU_FULL_SUBSCRIPTION_V4 = "full_subscription_v4"; //annual
    public static final String SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4 = "full_subscription_one_month_v4"; // monthly

    public static final String SKU_FULL_SUBSCRIPTION_V3 = "full_subscription_v3"; //annual
    public static final String SKU_FULL_SUBSCRIPTION_ONE_MONTH_V3 = "full_subscription_one_month_v3"; // monthly

    public static final String SKU_FULL_SUBSCRIPTION_YEAR = "full_subscription_year"; // annual
    public static final String SKU_FULL_SUBSCRIPTION_YEAR_SPECIAL_OFFER = "full_subscription_year_specialoffer";   // annual
    
    /**
     * Ids with the offline_tiles_ prefix become PurchaseTileItem entries in onSkuDetailsReceived.
     */
    public static final String SKU_OFFLINE_TILES_5000 = "offline_tiles_5000";

    public static final String SKU_OFFLINE_TILES_10000 = "offline_tiles_10000";

    public static final String SKU_OFFLINE_TILES_20000 = "offline_tiles_20000";

    /**
     * Used only by initiateUpgrade on the iapSamsung path, which buys this one item whatever offer
     * was passed in.
     */
    private static final String SAMSUNG_IAP_ITEM_ID = "000001010568";
    private static final String SAMSUNG_IAP_ITEM_GROUP_ID = "100000102216";
    
    //the free trial offer tag is required because we have another 'p1y' subscription without a free trial period
    public static final String SUBSCRIPTION_OFFER_TAG_FREE_TRIAL = "freetrial";

    /**
     * Tags read by initSubscriptionOffers to place each offer; "p1y" and "p1m" also appear as
     * suffixes in analytics event names and as getPeriodForMonths results.
     */
    public static final String SUBSCRIPTION_OFFER_TAG_ANNUAL = "p1y";

    public static final String SUBSCRIPTION_OFFER_TAG_ONE_MONTH = "p1m";

    /**
     * An offer carrying this tag fills a yearly or monthly slot only if it also carries the free
     * trial tag.
     */
    public static final String SUBSCRIPTION_OFFER_TAG_SPECIAL_OFFER = "minus-20-percent";

    /**
     * Written by updateSubscriptionPurchaseTime and read as the anchor of every billing-period
     * calculation.
     */
    public static final String FULL_SUBSCRIPTION_PURCHASE_TIME = "full_subscription_year_purchase_time";

    /**
     * Once stored as true, the trial analytics events and the trial-end reminder are skipped on
     * later subscriptions.
     */
    public static final String EVENT_LOGGED_FREE_TRAIL_STARTED = "event_logged_free_trail_started";

    /**
     * Written only by isNewSubscriptionBillingPeriod, with the time at which it detected a new
     * period.
     */
    public static final String FULL_SUBSCRIPTION_LAST_RENEWAL_TIME = "full_subscription_last_renewal_time";
    
    private BaseActivity activity;
    private IAPSamsung iapSamsung = null;
    /**
     * Posted from initSubscriptionOffers; each holds no value until details for the A/B-selected
     * product arrive.
     */
    private final MutableLiveData<SubscriptionOffer> yearlySubscriptionOffer = new MutableLiveData<>();
    private final MutableLiveData<SubscriptionOffer> monthlySubscriptionOffer = new MutableLiveData<>();

    /**
     * Starts with a default-constructed SubscriptionOffer, so observers receive a value at once.
     */
    private final MutableLiveData<SubscriptionOffer> yearlySubscriptionPriceSpecialOffer =
            new MutableLiveData<>(new SubscriptionOffer());

    /**
     * The synchronized wrapper makes single add and get calls atomic; iterating it still needs the
     * caller to lock the list.
     */
    private final List<OfflinePurchaseTilesAdapter.PurchaseTileItem> purchaseTileItems =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Last subscription handled by processPurchase; null until one arrives.
     */
    private Purchase subscriptionPurchase = null;

    /**
     * The downgrade check in onPurchasesQueried waits until this flag and subsPurchasesQueried are
     * both true; beforePurchasesQueried resets both.
     */
    private boolean inAppPurchasesQueried = false;

    private boolean subsPurchasesQueried = false;

    /**
     * True once any full-version or subscription product is seen in PURCHASED state since the last
     * beforePurchasesQueried.
     */
    boolean proAvailable = false;

    public static final String EVENT_LOGGED_PAID_STARTED = "event_logged_paid_started";

    /**
     * Period length in milliseconds used by all billing-period methods; it equals
     * PERIOD_TIME_YEAR, 365.2425 days × 86,400,000 ms.
     */
    private long PERIOD_TIME = 31556952000L;

    private final long PERIOD_TIME_YEAR = 31556952000L;//365.2425 days

    /**
     * One twelfth of PERIOD_TIME_YEAR: 31,556,952,000 / 12 = 2,629,746,000.
     */
    private final long PERIOD_TIME_MONTH = 2629746000L;//30.436875 days

    /**
     * Trial length saved by initiateUpgrade and treated as days by
     * scheduleFreeTrialEndsNotification, which resets it to 0.
     */
    private int startedFreeTrialPhase = 0;
    
    /**
     * Non-isSamsungBuild builds register the BillingDataSource as a lifecycle observer, with
     * querySkuDetails true.
     */
    public InAppPurchaseManager(BaseActivity activity) {

        this.activity = activity;
        
        if (activity.isSamsungBuild())
            iapSamsung = new IAPSamsung(activity);
        else
            activity.getLifecycle().addObserver(getBillingDataSourceInstance(true));

    }

    /**
     * Fetches the instance again on every resume with querySkuDetails true.
     */
    public void onResume() {
        getBillingDataSourceInstance(true);
    }

    /**
     * Used when launching billing flows; passes querySkuDetails false.
     */
    private BillingDataSource getBillingDataSourceInstance() {

        return getBillingDataSourceInstance(false);

    }

    /**
     * Rebuilds the id arrays on each call and hands them, together with this object as listener,
     * to BillingDataSource.getInstance.
     */
    private BillingDataSource getBillingDataSourceInstance(boolean querySkuDetails) {

        // The full version and the three tile packs are the one-time products.
        String[] inAppSkuList = {
                SKU_FULL_VERSION,
                SKU_OFFLINE_TILES_5000,
                SKU_OFFLINE_TILES_10000,
                SKU_OFFLINE_TILES_20000
        };

        // The tile packs are also passed on their own, as the third array.
        String[] inAppSkusOfflineTiles = {
                SKU_OFFLINE_TILES_5000,
                SKU_OFFLINE_TILES_10000,
                SKU_OFFLINE_TILES_20000
        };

        // Same set of ids that processPurchase treats as subscriptions.
        String[] subSkuList = {
                SKU_FULL_SUBSCRIPTION_V3,
                SKU_FULL_SUBSCRIPTION_ONE_MONTH_V3,
                SKU_FULL_SUBSCRIPTION_V4,
                SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4,
                SKU_FULL_SUBSCRIPTION_V5,
                SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5,
                SKU_FULL_SUBSCRIPTION_YEAR,
                SKU_FULL_SUBSCRIPTION_YEAR_SPECIAL_OFFER
        };

        BillingDataSource billingDS = BillingDataSource.getInstance(activity.getApplication(), inAppSkuList, subSkuList,
                inAppSkusOfflineTiles, this, querySkuDetails);
        return billingDS;
    }

    /**
     * The offer's trial length must be saved before the flow starts, because logUpgradeEvent later
     * schedules the trial-end reminder from it.
     */
    public void initiateUpgrade(SubscriptionOffer subscriptionOffer) {

        startedFreeTrialPhase = subscriptionOffer.getTrialDuration();

        if (activity.isSamsungBuild()) {
            // On this path the offer is ignored: the fixed group and item ids are bought, and this
            // object receives the purchased callback.
            if (iapSamsung != null) {
                iapSamsung.purchase(SAMSUNG_IAP_ITEM_GROUP_ID, SAMSUNG_IAP_ITEM_ID, this);
            }
        } else {
            // Each getBillingDataSourceInstance call rebuilds the id arrays before the instance is
            // returned.
            if (getBillingDataSourceInstance() != null) {
                getBillingDataSourceInstance().launchBillingFlow(activity, subscriptionOffer);
            }
        }
    }

    /**
     * One-time purchase by product id, e.g. a tile pack; on isSamsungBuild builds nothing happens.
     */
    public void purchase(String sku) {


        if (!activity.isSamsungBuild()) {
            if (getBillingDataSourceInstance() != null) {
                getBillingDataSourceInstance().launchBillingFlow(activity, sku);
            }
        }
    }

    public void onDestroy() {
        if (iapSamsung != null) {
            iapSamsung.onDestroy();
        }

        // After this, callbacks that dereference activity would fail, so callers must stop using
        // the manager.
        activity = null;
    }

    /**
     * Only iapSamsung consumes activity results; other builds ignore them here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (activity.isSamsungBuild()) {
            if (iapSamsung != null) {
                iapSamsung.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * iapSamsung callback; any reported purchase upgrades without checking groupId or itemId.
     */
    @Override
    public void purchased(String groupId, String itemId) {
        activity.upgrade();
    }

    public LiveData<SubscriptionOffer> getYearlySubscriptionOffer() {
        return yearlySubscriptionOffer;
    }

    public LiveData<SubscriptionOffer> getMonthlySubscriptionOffer() {
        return monthlySubscriptionOffer;
    }

    public LiveData<SubscriptionOffer> getYearlySubscriptionPriceSpecialOffer() {
        return yearlySubscriptionPriceSpecialOffer;
    }

    /**
     * Returns 0 when no subscription purchase has been recorded.
     */
    public long getYearlySubscriptionPurchaseTime() {
        return getSharedPreferences().getLong(FULL_SUBSCRIPTION_PURCHASE_TIME, 0);
    }

    /**
     * All persisted purchase state lives in the private "PAID" preferences file.
     */
    public SharedPreferences getSharedPreferences() {
        return activity.getSharedPreferences("PAID", Context.MODE_PRIVATE);
    }

    /**
     * Only the first product id of the purchase is checked, and only PURCHASED state does
     * anything. SKU_FULL_VERSION just upgrades. A subscription id also records the purchase, its
     * time and analytics events before upgrading. Any other id, such as a tile pack, only logs a
     * warning when the activity has no manager.
     */
    @Override
    public void processPurchase(Purchase purchase) {

        Utils.log(Utils.LOG_TAG, "processPurchase: " +
                purchase.getProducts().get(0) + ", " + activity);

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (purchase.getProducts().get(0).equals(SKU_FULL_VERSION)) {
                activity.upgrade();
            }

            if (purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_V3)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V3)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_V4)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_V5)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_YEAR)
                    || purchase.getProducts().get(0).equals(SKU_FULL_SUBSCRIPTION_YEAR_SPECIAL_OFFER)) {

                this.subscriptionPurchase = purchase;
                this.proAvailable = true;

                this.updateSubscriptionPurchaseTime(purchase);
                this.logUpgradeEvent(purchase.getProducts().get(0), purchase.getPurchaseToken());

                activity.upgrade();
            } else {

                // A tile pack gets no handling here beyond this manager check.
                if (activity.getManager() == null) {
                    Utils.warn(Utils.LOG_TAG, "sku consumption failed, manager == null: " + purchase.getProducts().get(0));
                }
            }
        }
    }

    /**
     * Subscription details become offers only for a V3, V4 or V5 id whose suffix matches
     * PARAM_PREMIUM_PRICING_VARIANT. For example, with config "v4", full_subscription_one_month_v4
     * passes, while the year and special-offer ids never qualify. Tile packs are added once each,
     * and the list is resorted after each addition.
     */
    @Override
    public void onSkuDetailsReceived(ProductDetails skuDetails) {

        if (skuDetails == null) return;

        String customSkuId = skuDetails.getProductId();
        boolean skuValidForFirebase = customSkuId.equals(SKU_FULL_SUBSCRIPTION_V3) ||
                customSkuId.equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V3) ||
                customSkuId.equals(SKU_FULL_SUBSCRIPTION_V4) ||
                customSkuId.equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4) ||
                customSkuId.equals(SKU_FULL_SUBSCRIPTION_V5) ||
                customSkuId.equals(SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5);

        // Qualifying ids need a non-null manager; substring(length - 2) takes the last two
        // characters.
        if (skuValidForFirebase && activity.getManager().getAbConfig()
                .getString(FIRRemoteConfig.PARAM_PREMIUM_PRICING_VARIANT)
                .equals(customSkuId.substring(customSkuId.length() - 2))) {
            // Both the yearly and monthly product of the chosen variant reach this point; each
            // posts only the slots its own offers fill.
            initSubscriptionOffers(skuDetails);
        }

        if (skuDetails.getProductId().startsWith("offline_tiles_")) {

            // A product id already in the list returns early, so repeated detail callbacks never
            // duplicate a tile.
            for (int i=0; i<this.purchaseTileItems.size(); i++) {
                if (this.purchaseTileItems.get(i).getSku().equals(skuDetails.getProductId())) {
                    return;
                }
            }

            // The title is stripped of its trailing parenthesised part, and the price is taken
            // from the one-time offer.
            this.purchaseTileItems.add(new OfflinePurchaseTilesAdapter.PurchaseTileItem(
                    getSkuTitleWithoutAppName(skuDetails.getTitle()),
                    skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                    skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(),    //used for sorting
                    skuDetails.getProductId())
            );

            // Resorted after every insert, using PurchaseTileItem's natural order.
            Collections.sort(this.purchaseTileItems);
        }

    }

    /**
     * Classifies each offer by its tags. An offer with both period tags counts as yearly, and
     * offers with neither are skipped. A free-trial offer beats a plain one, and a
     * special-offer-only offer is dropped. When several offers land in the same slot, the last one
     * wins. A slot with no match leaves its LiveData unchanged.
     */
    private void initSubscriptionOffers(ProductDetails skuDetails) {

        SubscriptionOffer offerYearlyFreeTrial = null;
        SubscriptionOffer offerYearly = null;
        SubscriptionOffer offerMonthlyFreeTrial = null;
        SubscriptionOffer offerMonthly = null;

        for (int i = 0; i < skuDetails.getSubscriptionOfferDetails().size(); i++) {

            List<String> offerTags = skuDetails.getSubscriptionOfferDetails().get(i).getOfferTags();
            boolean isYearly = false;
            boolean isMonthly = false;
            boolean isFreeTrial = false;
            boolean isWinterOffer = false;
            for (int j = 0; j < offerTags.size(); j++) {

                String offerTag = offerTags.get(j);

                // The flags stay set once raised, so tag order within an offer does not matter.
                if (isYearly || offerTag.equals(SUBSCRIPTION_OFFER_TAG_ANNUAL)) isYearly = true;

                if (isMonthly || offerTag.equals(SUBSCRIPTION_OFFER_TAG_ONE_MONTH)) isMonthly = true;

                if (isFreeTrial || offerTag.equals(SUBSCRIPTION_OFFER_TAG_FREE_TRIAL)) isFreeTrial = true;

                if (isWinterOffer || offerTag.equals(SUBSCRIPTION_OFFER_TAG_SPECIAL_OFFER)) isWinterOffer = true;
            }

            // Built for every offer, including ones that end up unused, from the details and offer
            // index i.
            SubscriptionOffer subscriptionOffer = new SubscriptionOffer(skuDetails, i);

            if (isYearly) {
                if (isFreeTrial) {
                    offerYearlyFreeTrial = subscriptionOffer;
                } else if (!isWinterOffer) {
                    offerYearly = subscriptionOffer;
                }

            } else if (isMonthly) {
                if (isFreeTrial) {
                    offerMonthlyFreeTrial = subscriptionOffer;
                } else if (!isWinterOffer) {
                    offerMonthly = subscriptionOffer;
                }
            }

        }

        // postValue may be called from any thread; observers receive the value on the main thread.
        if (offerYearlyFreeTrial != null) {
            yearlySubscriptionOffer.postValue(offerYearlyFreeTrial);
        } else if (offerYearly != null) {
            yearlySubscriptionOffer.postValue(offerYearly);
        }

        if (offerMonthlyFreeTrial != null) {
            monthlySubscriptionOffer.postValue(offerMonthlyFreeTrial);
        } else if (offerMonthly != null) {
            monthlySubscriptionOffer.postValue(offerMonthly);
        }
    }

    /**
     * Removes one trailing " (…)" group and its leading space, e.g. "5000 Tiles (App)" becomes
     * "5000 Tiles"; a title without such an ending is returned unchanged.
     */
    public String getSkuTitleWithoutAppName(String sTitle) {

        Pattern regex = Pattern.compile("(?> \\(.+?\\))$", Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = regex.matcher(sTitle);

        return regexMatcher.replaceAll("");
    }

    /**
     * Returns the field itself, so callers see later additions.
     */
    public List<OfflinePurchaseTilesAdapter.PurchaseTileItem> getPurchaseTileItems() {
        return purchaseTileItems;
    }

    /**
     * Starts a new query round, so a proAvailable value from an earlier round cannot block a
     * downgrade.
     */
    @Override
    public void beforePurchasesQueried() {

        inAppPurchasesQueried = false;
        subsPurchasesQueried = false;
        proAvailable = false;
    }

    /**
     * Called once per product type. Each call marks its type as reported and raises proAvailable
     * if a listed full product in this batch is PURCHASED. Since only beforePurchasesQueried
     * clears the flag, a hit in either batch prevents the downgrade. For example, an empty INAPP
     * batch followed by an empty SUBS batch downgrades on the second call.
     */
    @Override
    public void onPurchasesQueried(List<Purchase> purchasesList, String productType) {

        Utils.log(Utils.LOG_TAG, "InAppPurchaseManager: onPurchasesQueried: " + purchasesList.size());

        // Any other product type marks neither flag.
        if (productType.equals(BillingClient.ProductType.INAPP)) {
            inAppPurchasesQueried = true;
        } else if (productType.equals(BillingClient.ProductType.SUBS)) {
            subsPurchasesQueried = true;
        }

        // Tile packs are not checked, so owning only tiles still leads to a downgrade.
        updateProAvailable(purchasesList, SKU_FULL_VERSION);

        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_YEAR);

        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_V3);
        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_ONE_MONTH_V3);

        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_V4);
        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4);

        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_V5);
        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_ONE_MONTH_V5);

        updateProAvailable(purchasesList, SKU_FULL_SUBSCRIPTION_YEAR_SPECIAL_OFFER);

        // Re-evaluated on every call once both flags are set, so a further empty batch downgrades
        // again.
        if (!proAvailable && inAppPurchasesQueried &&
                subsPurchasesQueried) {
            Utils.log(Utils.LOG_TAG, "downgrade");
            activity.downgrade();
        }

        if (proAvailable && inAppPurchasesQueried &&
                subsPurchasesQueried) {
            Utils.log(Utils.LOG_TAG, "NOT downgrade");
        }
    }

    /**
     * Only the first purchase whose first product id matches is examined; a match not in PURCHASED
     * state leaves proAvailable unchanged.
     */
    private void updateProAvailable(List<Purchase> purchasesList,
                                    String productId) {

        Purchase p = getPurchase(purchasesList, productId);

        if (p != null && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            proAvailable = true;
        }
    }

    /**
     * Returns null for an empty list or when nothing matches.
     */
    private Purchase getPurchase(List<Purchase> purchasesList, String sku) {

        for (int k = 0; k < purchasesList.size(); k++) {

            if (purchasesList.get(k).getProducts().get(0).equals(sku)) {
                return purchasesList.get(k);
            }
        }

        return null;
    }

    public Purchase getSubscriptionPurchase() {
        return subscriptionPurchase;
    }

    /**
     * Logs two one-time analytics milestones. The trial events, and the optional reminder, are
     * guarded by EVENT_LOGGED_FREE_TRAIL_STARTED. The paid events wait for an asynchronous
     * purchase-state request, and their flag is stored only when paymentState is 1, so the request
     * repeats on each processed subscription until then.
     */
    private void logUpgradeEvent(String productId, String purchaseToken) {

        // Without a manager nothing is logged and neither flag is written.
        if (activity.getManager() == null) return;

        SharedPreferences sP = getSharedPreferences();

        boolean isFreeTrialEventLogged = sP.getBoolean(EVENT_LOGGED_FREE_TRAIL_STARTED, false);
        boolean isPaidEventLogged = sP.getBoolean(EVENT_LOGGED_PAID_STARTED, false);

        if (!isFreeTrialEventLogged) {

            // The reminder is scheduled only when the A/B config enables
            // PARAM_PREMIUM_FREE_TRIAL_FOCUSED.
            if (activity.getManager().getAbConfig()
                    .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_FREE_TRIAL_FOCUSED)) {
                scheduleFreeTrialEndsNotification();
            }

            //only log this event once
            SharedPreferences.Editor eD = sP.edit();

            eD.putBoolean(EVENT_LOGGED_FREE_TRAIL_STARTED, true);

            // The flag is written synchronously before the events are sent.
            eD.commit();

            // Ids containing "_one_month_" count as monthly and all others as yearly, e.g.
            // full_subscription_one_month_v4 yields freeTrialStarted_p1m.
            String productType = productId.contains("_one_month_") ? "p1m" : "p1y";
            String freeTrialStarted = "freeTrialStarted_" + productType;

            activity.getManager().getFirAnalytics().logEvent("freeTrialStarted",
                    activity);
            activity.getManager().getFirAnalytics().logEvent(freeTrialStarted,
                    activity);
        }

        if (!isPaidEventLogged) {

            // The listener can run after onDestroy, so it rechecks activity and manager before
            // using them.
            SubscriptionPurchaseStateRequest subscriptionPurchaseStateRequest = new SubscriptionPurchaseStateRequest(
                    activity, new OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {

                    if (result != null && activity != null &&
                            activity.getManager() != null) {

                        try {
                            // A missing or non-integer paymentState throws JSONException, which is
                            // reported through onError.
                            Integer paymentState = result.getInt("paymentState");

                            //If the paymentState integer comes back with a value of 1,
                            //which indicates that you've received payment, you can then
                            //emit a Paid event to Firebase Analytics
                            if (paymentState == 1) {

                                Utils.log(Utils.LOG_TAG, "paymentState: " + paymentState + " -> payment received");

                                String productType = productId.contains("_one_month_") ? "p1m" : "p1y";
                                String paidEvent = "paidStarted_" + productType;

                                SharedPreferences.Editor eD = sP.edit();

                                activity.getManager().getFirAnalytics().logEvent("paidStarted",
                                        activity);
                                activity.getManager().getFirAnalytics().logEvent(paidEvent,
                                        activity);

                                //only log this event once
                                eD.putBoolean(EVENT_LOGGED_PAID_STARTED, true);
                                eD.commit();

                            }
                        } catch (JSONException e) {
                            onError("error parsing result");
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "error: " + error);
                }
            });

            // Sends the product id and purchase token; the result arrives later through the
            // listener above.
            subscriptionPurchaseStateRequest.querySubscriptionPurchaseState(productId, purchaseToken);
        }
    }

    /**
     * Uses the trial length saved by initiateUpgrade; with 0 nothing is scheduled. A 7-day trial
     * gives 5 days of Utils.ONE_DAY_IN_MILLISECONDS divided by 1000, a delay in seconds, and a
     * 2-day trial gives a delay of 0.
     */
    private void scheduleFreeTrialEndsNotification() {
        if (startedFreeTrialPhase > 0) {
            //remind the user two days before the free trial ends
            int daysUntilNotification = startedFreeTrialPhase - 2;

            //delay in seconds
            long delayTime = (long) daysUntilNotification *
                    (long) Utils.ONE_DAY_IN_MILLISECONDS / (long) 1000;

            // The delay goes in as int seconds, along with the worker tag and channel the local
            // notification manager uses.
            activity.getManager().getLocalNotificationManager().scheduleNotification(
                    (int) delayTime,
                    activity.getString(R.string.notification_title_trial_ends),
                    activity.getString(R.string.notification_description_trial_ends),
                    "free_trial_worker_tag",
                    "free_trial_channel",
                    3,
                    null
            );

            // The reset means one initiateUpgrade schedules at most one reminder.
            this.startedFreeTrialPhase = 0;
        }
    }

    /**
     * Each processed subscription overwrites the stored time, which re-anchors all billing-period
     * arithmetic.
     */
    private void updateSubscriptionPurchaseTime(Purchase p) {

        SharedPreferences sP = getSharedPreferences();

        SharedPreferences.Editor eD = sP.edit();

        Utils.log(Utils.LOG_TAG, "purchaseTime = " + p.getPurchaseTime());

        eD.putLong(FULL_SUBSCRIPTION_PURCHASE_TIME, p.getPurchaseTime());

        eD.commit();
    }

    /**
     * Counts whole PERIOD_TIME periods from the stored purchase time t. When now falls in a later
     * period than the stored renewal time, now is saved as the renewal and true is returned.
     * Example with P = PERIOD_TIME: with no renewal stored, diffLast is -t, whose quotient is
     * negative, so a first call at t+0.1P returns true and saves it. Later calls before t+P
     * compare 0 with 0 and return false, and a call at t+1.2P gives 1 > 0, so it returns true.
     */
    public boolean isNewSubscriptionBillingPeriod () {

        SharedPreferences sP = getSharedPreferences();

        long iapTime = sP.getLong(FULL_SUBSCRIPTION_PURCHASE_TIME, 0);
        long lastRenewalTime = sP.getLong(FULL_SUBSCRIPTION_LAST_RENEWAL_TIME, 0);
        long currentTime = System.currentTimeMillis();

        // With no purchase recorded there is never a new period.
        if (iapTime == 0) return false;

        long diffNow = currentTime - iapTime;
        long diffLast = lastRenewalTime - iapTime;

        long diffNowPeriod = diffNow / PERIOD_TIME;
        long diffLastPeriod = diffLast / PERIOD_TIME;

        if (diffNowPeriod > diffLastPeriod) {
            SharedPreferences.Editor eD = sP.edit();
            eD.putLong(FULL_SUBSCRIPTION_LAST_RENEWAL_TIME, currentTime);
            // apply writes asynchronously, unlike the commit calls elsewhere.
            eD.apply();
            return true;
        }

        return false;

    }

    /**
     * Start of the period holding the stored renewal, e.g. purchase t with renewal t+1.2P gives
     * t+P; only isNewSubscriptionBillingPeriod refreshes the renewal, so call it first to get the
     * current period.
     */
    public long getCurrentBillingPeriodStartTime() {

        SharedPreferences sP = getSharedPreferences();

        long iapTime = sP.getLong(FULL_SUBSCRIPTION_PURCHASE_TIME, 0);
        long lastRenewalTime = sP.getLong(FULL_SUBSCRIPTION_LAST_RENEWAL_TIME, 0);
        long diffLast = lastRenewalTime - iapTime;
        long diffLastPeriod = diffLast / PERIOD_TIME;

        long currentPeriodStartTime = iapTime + (diffLastPeriod * PERIOD_TIME);

        return currentPeriodStartTime;
    }

    /**
     * Same calculation one period later: renewal t+1.2P gives t+2P, so start and end are always
     * exactly PERIOD_TIME apart.
     */
    public long getCurrentBillingPeriodEndTime() {

        SharedPreferences sP = getSharedPreferences();

        long iapTime = sP.getLong(FULL_SUBSCRIPTION_PURCHASE_TIME, 0);
        long lastRenewalTime = sP.getLong(FULL_SUBSCRIPTION_LAST_RENEWAL_TIME, 0);
        long diffLast = lastRenewalTime - iapTime;
        long diffLastPeriod = diffLast / PERIOD_TIME;

        long currentPeriodEndTime = iapTime + ((diffLastPeriod + 1) * PERIOD_TIME);

        return currentPeriodEndTime;
    }

    /**
     * Reflects the latest query round and any processed subscription; false before either happens.
     */
    public boolean isProAvailable() {
        return proAvailable;
    }

}
