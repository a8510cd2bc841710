package com.lorriro.sketchatrack.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.manager.Manager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

/**
 * Jobs 25 and 26: unlocking premium for a day with a rewarded ad, the interstitial on the way back
 * to the menu and the native ad in the routes list, for free users only.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void noAdsNoPurchase() {
        MobileAds.setFillForTestsOnly(false);
        BillingClient.setPurchasesForTesting(null);
    }

    /** With no ad to be had the premium dialog offers no unlock, and the user stays free. */
    @Test
    public void noRewardedAdLeavesTheUnlockOut() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_REWARDED_AD_INTERVAL, 0), MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = TestApp.premiumDialog(map).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.upgradeByAdContainer).getVisibility());
        map.getManager().getRewardedUnlockHandler().showAd();
        TestApp.idle(100);
        assertFalse(map.getManager().isPaidVersion());
        assertTrue(TestApp.premiumDialog(map).getDialog().isShowing());
    }

    /**
     * The user watches the rewarded ad from the premium dialog: premium is unlocked (the
     * export opens) without a purchase, and a day later the reset work ends the unlock.
     */
    @Test
    public void rewardedAdUnlocksForADayUntilTheResetWorkerEndsIt() throws Exception {
        MobileAds.setFillForTestsOnly(true);
        MainActivityMapbox map = TestApp.ready(TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_REWARDED_AD_INTERVAL, 0), MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = TestApp.premiumDialog(map).getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgradeByAdContainer).getVisibility());
        dialog.findViewById(R.id.upgradeByAdBtn).performClick();
        TestApp.waitFor("the unlock", () -> map.getManager().isPaidVersion());
        assertNull(TestApp.premiumDialog(map));
        assertFalse(map.getSharedPreferences(Manager.PAID_PREFS, 0).getBoolean(Manager.PAID_PREFS_KEY, true));
        shadowOf(map).clickMenuItem(R.id.action_export);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(map).getNextStartedActivityForResult().intent.getAction());
        assertEquals(WorkInfo.State.ENQUEUED, resetWork(map).getState());

        assertEquals(DAY, TestApp.runDueWork(map, resetWork(map)), 5000);
        assertFalse(map.getManager().isPaidVersion());
        shadowOf(map).clickMenuItem(R.id.action_export);
        assertTrue(TestApp.premiumDialog(map).getDialog().isShowing());
    }

    /**
     * Rules of the rewarded unlock: off under the default remote config even with ads to be had,
     * and with an interval no new ad until the interval has passed since the last unlock.
     */
    @Test
    public void rewardedAdOnlyWithAnIntervalAndNotTooSoonAfterTheLastUnlock() throws Exception {
        MobileAds.setFillForTestsOnly(true);
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RewardedUnlockHandler handler = menu.getManager().getRewardedUnlockHandler();
        assertFalse(handler.isAdAvailable());

        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Map.of(FIRRemoteConfig.PARAM_REWARDED_AD_INTERVAL, DAY));
        SharedPreferences unlock = menu.getSharedPreferences(RewardedUnlockHandler.PREF_KEY, 0);
        unlock.edit().putLong("lastUnlockTimestamp", System.currentTimeMillis() - DAY + 60000).commit();
        handler.init();
        TestApp.idle(100);
        assertFalse(handler.isAdAvailable());
        unlock.edit().putLong("lastUnlockTimestamp", System.currentTimeMillis() - DAY - 60000).commit();
        handler.init();
        TestApp.idle(100);
        assertTrue(handler.isAdAvailable());
    }

    /**
     * Back from the map to the menu a free user gets the interstitial every second time
     * (the remote config's frequency), not on the first run; a paid user gets none.
     */
    @Test
    public void interstitialOnReturnToTheMenuForFreeUsersOnly() throws Exception {
        MobileAds.setFillForTestsOnly(true);
        TestApp.start(null, MenuActivity.class);
        assertNull(InterstitialAdsManager.getInstance().getInterstitialAd());

        MenuActivity menu = restart();
        InterstitialAd loaded = TestApp.waitFor("an interstitial", () -> InterstitialAdsManager.getInstance().getInterstitialAd());
        openAndLeaveTheMap(menu);
        assertSame(loaded, InterstitialAdsManager.getInstance().getInterstitialAd());
        openAndLeaveTheMap(menu);
        // shown, and the next one loaded at once
        InterstitialAd next = TestApp.waitFor("the next interstitial", () -> InterstitialAdsManager.getInstance().getInterstitialAd());
        assertNotSame("the interstitial was not shown", loaded, next);

        TestApp.subscribe();
        MenuActivity paid = restart();
        TestApp.waitFor("the paid state", () -> paid.getManager().isPaidVersion());
        loaded = InterstitialAdsManager.getInstance().getInterstitialAd();
        assertNotNull(loaded);
        openAndLeaveTheMap(paid);
        openAndLeaveTheMap(paid);
        assertSame(loaded, InterstitialAdsManager.getInstance().getInterstitialAd());
    }

    /**
     * The routes list's upgrade row holds a native ad for a free user when one can be had
     * and drops the slot when none can (a paid user has no upgrade row: RoutesJobsTest).
     */
    @Test
    public void nativeAdInTheRoutesListForFreeUsersOnly() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        assertEquals(View.GONE, TestApp.waitFor("the upgrade row", () -> nativeAdSlot(menu)).getVisibility());

        MobileAds.setFillForTestsOnly(true);
        MenuActivity filled = restart();
        TestApp.waitFor("the native ad", () -> nativeAdSlot(filled) != null && nativeAdSlot(filled).getVisibility() == View.VISIBLE);
    }

    //region helpers
    /** The app is started anew (a new process). */
    private static MenuActivity restart() throws Exception {
        TestApp.newProcess();
        return TestApp.start(null, MenuActivity.class);
    }

    /** The routes list's native ad view, if the list shows the upgrade row. */
    private static View nativeAdSlot(MenuActivity menu) {
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            TestApp.idle(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View slot = holder == null ? null : holder.itemView.findViewById(R.id.nativeAdContainer);
            if (slot != null) {
                return slot;
            }
        }
        return null;
    }

    /** The user opens the first route on the map and goes back to the menu. */
    private static void openAndLeaveTheMap(MenuActivity menu) throws Exception {
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.open_list_item_cardView).performClick();
        ShadowActivity.IntentForResult request = TestApp.waitFor("the map started", () -> shadowOf(menu).getNextStartedActivityForResult());
        MainActivityMapbox map = TestApp.ready((MainActivityMapbox) TestApp.launch(request.intent));
        map.onBackPressed();
        TestApp.idle(100);
        assertTrue(map.isFinishing());
        shadowOf(menu).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        TestApp.idle(100);
    }

    private static WorkInfo resetWork(Activity activity) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("resetRewardedUnlock").get();
        assertEquals(1, work.size());
        return work.get(0);
    }
    //endregion
}
