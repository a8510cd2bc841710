/*
 * Keeps four counters in a private SharedPreferences file: the granted billing-period credits, the
 * credits used from them, the purchased credits left and a running sum of purchases. Instance
 * methods mirror the purchased-left and used counters into LiveData. The static consume and refund
 * methods work on preferences through any Context and leave the LiveData untouched, so observers
 * see their effect only after updateCreditsLiveData or purchased posts new values.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.tiles.download.ConsumedCredits;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * This manages account credits the users use when downloading map sections for offline use.
 * <p>
 * Billing period credits are renewed with each new billing period. Purchased credits are
 * added on purchase. When consuming, billing period credits are used first, then purchased credits.
 */
public class OfflineTilesCreditManagerDeprecated {

    /**
     * The allowance that renewBillingCredits writes at the start of each billing period.
     */
    public static long BILLING_PERIOD_CREDITS = 10000;

    public static long BILLING_PERIOD_CREDITS_MONTHLY_V3 = 800;
    public static long BILLING_PERIOD_CREDITS_YEARLY_V3 = 10000;

    public static long BILLING_PERIOD_CREDITS_MONTHLY_V4 = 2500;
    public static long BILLING_PERIOD_CREDITS_YEARLY_V4 = 30000;

    public static long BILLING_PERIOD_CREDITS_MONTHLY_V5 = 4000;
    public static long BILLING_PERIOD_CREDITS_YEARLY_V5 = 50000;


    private static final String PREF_KEY = "OFFLINE_TILES_CREDIT";
    private static final String BILLING_PERIOD_CREDITS_KEY = "billingPeriodCredits";
    private static final String BILLING_PERIOD_CREDITS_USED_KEY = "billingPeriodCreditsUsed";
    private static final String PURCHASED_CREDITS_LEFT_KEY = "purchasedCreditsLeft";
    private final String PURCHASED_CREDITS_SUM_KEY = "purchasedCreditsSum";

    private SharedPreferences prefs;
    private BaseActivity activity;

    /**
     * Both start at 0 until the constructor posts the stored values; postValue is asynchronous, so
     * a read right after construction can still see 0.
     */
    private MutableLiveData<Long> purchasedCreditsLeft = new MutableLiveData<>(0l);
    private MutableLiveData<Long> billingPeriodCreditsUsed = new MutableLiveData<>(0l);

    private int tilesUsageRegionsCount;
    private long tmpTilesUsage;

    public OfflineTilesCreditManagerDeprecated(BaseActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        updateCreditsLiveData();
    }

    public void initBillingPeriod() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "------------ initBillingPeriod: " + BILLING_PERIOD_CREDITS);
        // By default a period counts as new only when no allowance is stored yet; the in-app
        // purchase manager decides instead when the activity has both managers.
        boolean isNewBillingPeriod = prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) == 0;
        if (activity.getManager() != null && activity.getInAppPurchaseManager() != null)
            isNewBillingPeriod = activity.getInAppPurchaseManager().isNewSubscriptionBillingPeriod();

        Utils.log(Utils.LOG_TAG, "newBillingPeriod: " + isNewBillingPeriod);
        if (isNewBillingPeriod) renewBillingCredits();
        updateCreditsLiveData();
    }

    public void updateCreditsLiveData() {
        purchasedCreditsLeft.postValue(prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0));
        billingPeriodCreditsUsed.postValue(prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0));
    }

    /**
     * Overwrites the allowance and resets usage to 0, so unused period credits do not carry over;
     * purchased credits are not touched.
     */
    private void renewBillingCredits() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(BILLING_PERIOD_CREDITS_KEY, BILLING_PERIOD_CREDITS);
        edit.putLong(BILLING_PERIOD_CREDITS_USED_KEY, 0);
        edit.apply();
    }

    /**
     * Adds to both the remaining and the lifetime sum, but only the remaining count is published
     * to observers.
     */
    public void purchased(int credits) {
        long l = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        long purchasedSum = prefs.getLong(PURCHASED_CREDITS_SUM_KEY, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PURCHASED_CREDITS_LEFT_KEY, l + credits);
        edit.putLong(PURCHASED_CREDITS_SUM_KEY, purchasedSum + credits);
        edit.apply();

        this.purchasedCreditsLeft.postValue(l + credits);
    }

    public LiveData<Long> getPurchasedCreditsLeft() {
        return purchasedCreditsLeft;
    }

    public long getBillingPeriodCredits() {
        return prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0);
    }

    public LiveData<Long> getBillingPeriodCreditsUsed() {
        return billingPeriodCreditsUsed;
    }

    /**
     * With an allowance of 10000, 9500 used and 300 purchased, this returns 300 + 500 = 800.
     */
    public long getAllCreditsLeft() {
        return prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0) +
                (prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) -
                        prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0));
    }

    /**
     * Draws from period credits first, then from purchased credits, and accumulates into
     * consumedCredits with += so that callers can sum several calls. Example: allowance 10000,
     * used 9900, purchased 50, request 200. That adds 100 billing credits, leaves -100, adds
     * min(50, 100) = 50 purchased credits, drives purchased to -50, clamps it to 0 and returns
     * false. The partial consumption is still saved, with used at 10000.
     */
    public static boolean consumeCredits(Context context, long credits, ConsumedCredits consumedCredits) {

        boolean success = true;

        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        long purchasedCreditsLeft = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        long billingPeriodCreditsLeft = prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) -
                prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0);

        consumedCredits.billingPeriodCredits += Math.min(billingPeriodCreditsLeft, credits);
        billingPeriodCreditsLeft -= credits;

        if (billingPeriodCreditsLeft < 0) {
            //needs to also consume purchased credits
            consumedCredits.purchasedCredits += Math.min(purchasedCreditsLeft, -billingPeriodCreditsLeft);
            purchasedCreditsLeft += billingPeriodCreditsLeft;
            billingPeriodCreditsLeft = 0;

            if (purchasedCreditsLeft < 0) {
                purchasedCreditsLeft = 0;
                success = false;
            }
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PURCHASED_CREDITS_LEFT_KEY, purchasedCreditsLeft);
        // Usage is stored as allowance minus remaining, so spending everything in the period
        // writes used equal to the allowance.
        edit.putLong(BILLING_PERIOD_CREDITS_USED_KEY,
                prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) - billingPeriodCreditsLeft);

        edit.apply();

        return success;
    }

    /**
     * Lowers usage by the billing refund, clamped at 0, and adds the purchased refund without a
     * cap; the purchase sum stays unchanged.
     */
    public static void refundCredits(Context context, long refundedBillingPeriodCredits,
                                     long refundedPurchasedCredits) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        Utils.log(Utils.LOG_TAG, "refund credits: " + refundedBillingPeriodCredits + ", " + refundedPurchasedCredits);
        long purchasedCreditsLeft = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        long creditsUsed = prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0) - refundedBillingPeriodCredits;
        if (creditsUsed < 0) creditsUsed = 0;
        purchasedCreditsLeft += refundedPurchasedCredits;

        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PURCHASED_CREDITS_LEFT_KEY, purchasedCreditsLeft);
        edit.putLong(BILLING_PERIOD_CREDITS_USED_KEY, creditsUsed);
        edit.apply();
    }
}
