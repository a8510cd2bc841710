package com.lorriro.sketchatrack.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.manager.SpecialOfferManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The special offer, scheduled once its conditions hold, and the trial-end reminder, each
 * shown as a notification by LocalNotificationWorker; a tap on the offer opens the premium dialog
 * through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsJobTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * The offer starts at once (remote config) for a user who has drawn and seen the premium
     * dialog: its notification shows, its reminder waits for the offer's last hour, and a tap
     * opens the premium dialog with the offer's countdown.
     */
    @Test
    public void specialOfferIsScheduledShownAndOpensThePremiumDialog() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_SPECIAL_OFFER_ENABLED, true,
                FIRRemoteConfig.PARAM_SPECIAL_OFFER_START_DELAY_DAYS, 0), MainActivityMapbox.class));
        // seen the premium dialog but not drawn yet: no offer
        shadowOf(map).clickMenuItem(R.id.action_export);
        TestApp.premiumDialog(map).dismiss();
        assertTrue(work(map, "offers_worker_tag").isEmpty());

        map.findViewById(R.id.action_btn_draw).performClick();
        TestApp.stroke(map.findViewById(R.id.mapTouchInterceptionContainer), 90, 150, 230, 150);
        shadowOf(map).clickMenuItem(R.id.action_export);
        Notification offer = TestApp.waitFor("the offer notification", () -> notification(map));
        assertEquals("Special offer", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Premium is on offer for a short time.", offer.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WorkInfo.State.SUCCEEDED, work(map, "offers_worker_tag").get(0).getState());
        assertEquals(23 * HOUR, TestApp.scheduledJob(map, work(map, "offers_reminder_worker_tag").get(0)).getMinLatencyMillis(), 5000);

        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(StartUpDispatchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SpecialOfferManager.ACTION_SUBSCRIPTION_OFFER, tap.getAction());
        shadowOf(TestApp.app()).clearNextStartedActivities();
        MenuActivity menu = TestApp.start(tap, MenuActivity.class);
        View dialog = TestApp.premiumDialog(menu).getView();
        TestApp.passTime(1000);
        String button = ((TextView) dialog.findViewById(R.id.upgradeBtn)).getText().toString();
        assertTrue(button, button.startsWith("Special offer\n23:59:"));

        runDueWork(menu, "offers_reminder_worker_tag");
        assertEquals("Offer ends soon", notification(menu).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Buying the annual offer with its 14-day trial on the trial-focused premium screen schedules
     * the reminder for day 12; shown then, its tap opens the app.
     */
    @Test
    public void trialEndReminderIsShownTwoDaysBeforeTheTrialEnds() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_PREMIUM_FREE_TRIAL_FOCUSED, true), MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = TestApp.premiumDialog(map).getView();
        TestApp.waitFor("the offers", () -> dialog.findViewById(R.id.premium_loading_indicator).getVisibility() == View.GONE);
        assertEquals("Day 12: we remind you that the trial ends",
                ((TextView) dialog.findViewById(R.id.premium_notification_days)).getText().toString());
        TestApp.buyInPremiumDialog(map);
        assertNull(notification(map));

        assertEquals(12 * DAY, runDueWork(map, "free_trial_worker_tag"), 5000);
        Notification reminder = notification(map);
        assertEquals("Your trial ends soon", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        shadowOf(TestApp.app()).clearNextStartedActivities();
        MenuActivity menu = TestApp.start(tap, MenuActivity.class);
        assertNull(TestApp.premiumDialog(menu));
    }

    /**
     * Special offer rules: none under the default remote config, none on a first run when two runs
     * are required; scheduled, it waits for its start delay (the reminder for its last hour) and is
     * not yet on offer; a purchase cancels both notifications.
     */
    @Test
    public void specialOfferConditions() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        SpecialOfferManager offer = menu.getManager().getSpecialOfferManager();
        offer.setDrawnAtLeastOne();
        offer.onShowPremiumDialog();
        assertTrue(work(menu, "offers_worker_tag").isEmpty());

        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Map.of(FIRRemoteConfig.PARAM_SPECIAL_OFFER_ENABLED, true,
                FIRRemoteConfig.PARAM_SPECIAL_OFFER_REQUIRED_RUNS, 2));
        offer.maybeScheduleOffer();
        assertTrue(work(menu, "offers_worker_tag").isEmpty());

        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Map.of(FIRRemoteConfig.PARAM_SPECIAL_OFFER_REQUIRED_RUNS, 1));
        offer.maybeScheduleOffer();
        assertEquals(DAY, TestApp.scheduledJob(menu, work(menu, "offers_worker_tag").get(0)).getMinLatencyMillis(), 5000);
        assertEquals(DAY + 23 * HOUR, TestApp.scheduledJob(menu, work(menu, "offers_reminder_worker_tag").get(0)).getMinLatencyMillis(), 5000);
        assertFalse(offer.isSpecialOfferAvailable());
        assertEquals(2 * DAY, offer.getRemainingOfferTime(), 5000);

        TestApp.subscribe();
        TestApp.pauseAndResume(menu);
        TestApp.waitFor("the paid state", () -> menu.getManager().isPaidVersion());
        assertEquals(WorkInfo.State.CANCELLED, work(menu, "offers_worker_tag").get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, work(menu, "offers_reminder_worker_tag").get(0).getState());
    }

    //region helpers
    private static List<WorkInfo> work(Context context, String name) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    /** Runs the due work of the name as the system would; returns the delay it waited for. */
    private static long runDueWork(Context context, String name) throws Exception {
        return TestApp.runDueWork(context, work(context, name).get(0));
    }

    private static Notification notification(Context context) {
        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
    //endregion
}
