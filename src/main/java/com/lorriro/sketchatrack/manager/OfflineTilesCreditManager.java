/*
 * Keeps the offline-tile credit balances in a private preferences file: a fixed allowance per
 * billing period plus credits bought on top. Instance methods refresh the period and mirror the
 * balances into LiveData for the UI, and static methods consume and refund credits using only a
 * Context. Those static writes reach observers only after updateCreditsLiveData runs again.
 * Separately, the total completed tile count across all offline map regions is queried
 * asynchronously and published as tilesUsage, with -1 meaning the count is still being fetched.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.tiles.download.ConsumedCredits;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * "Credit" management for offline map tiles.
 */
public class OfflineTilesCreditManager {
    /**
     * Name of the private preferences file that the instance and the static methods both open, so
     * all of them see the same balances.
     */
    private static final String PREF_KEY = "OFFLINE_TILES_CREDIT";

    private static final String PURCHASED_CREDITS_LEFT_KEY = "purchasedCreditsLeft";
    private static final String BILLING_PERIOD_CREDITS_KEY = "billingPeriodCredits";
    private static final String BILLING_PERIOD_CREDITS_USED_KEY = "billingPeriodCreditsUsed";
    private final String PURCHASED_CREDITS_SUM_KEY = "purchasedCreditsSum";
    /**
     * Allowance restored by each billing-period renewal, with its used count reset to 0.
     */
    private final long BILLING_PERIOD_CREDITS = 10000;

    private MainActivity activity;
    private SharedPreferences prefs;

    private MutableLiveData<Long> purchasedCreditsLeft = new MutableLiveData<>(0L);
    private MutableLiveData<Long> billingPeriodCreditsUsed = new MutableLiveData<>(0L);
    private MutableLiveData<Long> tilesUsage = new MutableLiveData<>();

    public OfflineTilesCreditManager(MainActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        // Marks usage as pending before the first asynchronous query, so observers never see an
        // unset value.
        tilesUsage.setValue(-1L);
        queryTilesUsage();
        initBillingPeriod();
    }

    public void initBillingPeriod() {
        // With no stored period allowance, as on first run, a new period is assumed; when the
        // in-app purchase manager is available, its answer replaces this guess.
        boolean newBillingPeriod = prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) == 0;
        if (activity.getManager() != null && activity.getManager().getInAppPurchaseManager() != null) {
            newBillingPeriod = activity.getManager().getInAppPurchaseManager().isNewSubscriptionBillingPeriod();
        }

        Utils.log(Utils.LOG_TAG, "newBillingPeriod: " + newBillingPeriod);
        if (newBillingPeriod) {
            renewBillingCredits();
        }

        updateCreditsLiveData();
    }

    public void updateCreditsLiveData() {
        // postValue lets this run off the main thread, but observers receive the values later, on
        // the main thread.
        purchasedCreditsLeft.postValue(prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0));
        billingPeriodCreditsUsed.postValue(prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0));

        queryTilesUsage();
    }

    private void renewBillingCredits() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(BILLING_PERIOD_CREDITS_KEY, BILLING_PERIOD_CREDITS);
        editor.putLong(BILLING_PERIOD_CREDITS_USED_KEY, 0);
        editor.apply();
    }

    /**
     * Adds to both the remaining balance and a running total of everything ever bought. The
     * LiveData is posted directly instead of going through updateCreditsLiveData.
     */
    public void purchased(int credits) {
        long purchasedCreditsLeft = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        long purchasedCreditsSum = prefs.getLong(PURCHASED_CREDITS_SUM_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PURCHASED_CREDITS_LEFT_KEY, purchasedCreditsLeft + credits);
        editor.putLong(PURCHASED_CREDITS_SUM_KEY, purchasedCreditsSum + credits);
        editor.apply();

        this.purchasedCreditsLeft.postValue(purchasedCreditsLeft + credits);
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

    public long getAllCreditsLeft() {
        // Purchased balance plus the unused part of the period allowance; e.g. 50 purchased,
        // allowance 10000 and 9800 used gives 50 + 200 = 250.
        return prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0)
                + (prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) - prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0));
    }

    /**
     * Consume credits, billing period credits first, then purchased credits. Purchased credits never drop below 0.
     *
     * @return false if not enough credits are available.
     */
    public static boolean consumeCredits(Context context, long amount, ConsumedCredits consumedCredits) {
        // Example: allowance 10000 with 9800 used leaves 200, with 100 purchased, and amount is
        // 500. Then 200 goes to billingPeriodCredits and billing becomes -300. Purchased takes
        // min(100, 300) = 100 and becomes -200, which is clamped to 0, so the method returns
        // false. Even on false, every remaining credit is deducted and recorded in
        // consumedCredits.
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        long purchasedCredits = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        long billingCredits = prefs.getLong(BILLING_PERIOD_CREDITS_KEY, 0) - prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY, 0);

        boolean enough = false;

        // consumedCredits is added to, not overwritten, so one object can collect totals over
        // several calls.
        consumedCredits.billingPeriodCredits += Math.min(billingCredits, amount);
        billingCredits -= amount;
        if (billingCredits < 0) {
            consumedCredits.purchasedCredits += Math.min(purchasedCredits, -billingCredits);
            purchasedCredits += billingCredits;
            billingCredits = 0;
            if (purchasedCredits < 0) {
                purchasedCredits = 0;
            } else {
                enough = true;
            }
        } else {
            enough = true;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PURCHASED_CREDITS_LEFT_KEY, purchasedCredits);
        // Used is stored as allowance minus what is left; once the period allowance is exhausted
        // this equals the full allowance.
        editor.putLong(BILLING_PERIOD_CREDITS_USED_KEY,
                prefs.getLong(BILLING_PERIOD_CREDITS_KEY,0) - billingCredits);
        editor.apply();

        return enough;
    }

    /**
     * Refund credits.
     */
    public static void refundCredits(Context context, long billingCredits, long purchasedCredits) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        Utils.log(Utils.LOG_TAG, "refund credits: " + billingCredits + ", " + purchasedCredits);

        long purchasedCreditsLeft = prefs.getLong(PURCHASED_CREDITS_LEFT_KEY, 0);
        // Used never goes below 0, so refunding more period credits than were used restores at
        // most the full allowance; purchased credits are added back without a cap.
        long billingPeriodCreditsUsed = prefs.getLong(BILLING_PERIOD_CREDITS_USED_KEY,0) - billingCredits;
        if (billingPeriodCreditsUsed < 0) {
            billingPeriodCreditsUsed = 0;
        }

        purchasedCreditsLeft += purchasedCredits;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PURCHASED_CREDITS_LEFT_KEY, purchasedCreditsLeft);
        editor.putLong(BILLING_PERIOD_CREDITS_USED_KEY, billingPeriodCreditsUsed);
        editor.apply();
    }

    public LiveData<Long> getTilesUsage() {
        return tilesUsage;
    }

    private void queryTilesUsage() {
        // -1 means the usage is still being queried
        tilesUsage.postValue(-1L);
        OfflineManager offlineManager = OfflineManager.getInstance(activity);
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                if (offlineRegions.length == 0) {
                    tilesUsage.postValue(0L);
                } else {
                    tmpTilesUsage = 0;
                    tilesUsageRegionsCount = 0;
                    for (int i = 0; i < offlineRegions.length; i++) {
                        offlineRegions[i].getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                            @Override
                            public void onStatus(OfflineRegionStatus status) {
                                // The callbacks share the counters below, and the sum is posted
                                // only when the count reaches the number of regions.
                                tilesUsageRegionsCount++;
                                tmpTilesUsage += status.getCompletedTileCount();
                                if (tilesUsageRegionsCount == offlineRegions.length) {
                                    tilesUsage.postValue(tmpTilesUsage);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // Nothing
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Nothing
            }
        });
    }

    /**
     * Scratch state for queryTilesUsage's callbacks, reset to 0 each time regions are listed.
     */
    private long tmpTilesUsage;
    private int tilesUsageRegionsCount;
}
