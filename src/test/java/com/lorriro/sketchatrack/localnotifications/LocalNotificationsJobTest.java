package com.lorriro.sketchatrack.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.iap.InAppPurchaseManager;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.SpecialOfferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ActivityReflector;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Job 27: the special offer, scheduled once its conditions hold, and the trial-end reminder, each
 * shown as a notification by LocalNotificationWorker; a tap on the offer opens the premium dialog
 * through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsJobTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    @Before
    public void setUp() throws Exception {
        newWorkManager();
        // TODO(lead): TestApp.newProcess() does not forget Manager.firstRun (static, read once per process)
        java.lang.reflect.Field firstRun = Manager.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, null);
    }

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
        TestApp.startLocalServers();
        MainActivityMapbox map = ready(startWith(Map.of(FIRRemoteConfig.PARAM_SPECIAL_OFFER_ENABLED, true,
                FIRRemoteConfig.PARAM_SPECIAL_OFFER_START_DELAY_DAYS, 0), MainActivityMapbox.class));
        // seen the premium dialog but not drawn yet: no offer
        shadowOf(map).clickMenuItem(R.id.action_export);
        premium(map).dismiss();
        assertTrue(work(map, "offers_worker_tag").isEmpty());

        map.findViewById(R.id.action_btn_draw).performClick();
        stroke(map, 90, 150, 230, 150);
        shadowOf(map).clickMenuItem(R.id.action_export);
        Notification offer = TestApp.waitFor("the offer notification", () -> notification(map));
        assertEquals("Special offer", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Premium is on offer for a short time.", offer.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WorkInfo.State.SUCCEEDED, work(map, "offers_worker_tag").get(0).getState());
        assertEquals(23 * HOUR, job(map, work(map, "offers_reminder_worker_tag").get(0)).getMinLatencyMillis(), 5000);

        Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(StartUpDispatchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SpecialOfferManager.ACTION_SUBSCRIPTION_OFFER, tap.getAction());
        shadowOf(TestApp.app()).clearNextStartedActivities();
        MenuActivity menu = TestApp.start(tap, MenuActivity.class);
        View dialog = premium(menu).getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        MainActivityMapbox map = ready(startWith(Map.of(FIRRemoteConfig.PARAM_PREMIUM_FREE_TRIAL_FOCUSED, true), MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = premium(map).getView();
        TestApp.waitFor("the offers", () -> dialog.findViewById(R.id.premium_loading_indicator).getVisibility() == View.GONE);
        assertEquals("Day 12: we remind you that the trial ends",
                ((TextView) dialog.findViewById(R.id.premium_notification_days)).getText().toString());
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4 + "\",\"purchaseToken\":\"trial\"}", "")));
        dialog.findViewById(R.id.upgradeBtn).performClick();
        TestApp.waitFor("the paid state", () -> map.getManager().isPaidVersion());
        assertNull(notification(map));

        assertEquals(12 * DAY, runDueWork(map, "free_trial_worker_tag"), 5000);
        Notification reminder = notification(map);
        assertEquals("Your trial ends soon", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        shadowOf(TestApp.app()).clearNextStartedActivities();
        MenuActivity menu = TestApp.start(tap, MenuActivity.class);
        assertNull(premium(menu));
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
        assertEquals(DAY, job(menu, work(menu, "offers_worker_tag").get(0)).getMinLatencyMillis(), 5000);
        assertEquals(DAY + 23 * HOUR, job(menu, work(menu, "offers_reminder_worker_tag").get(0)).getMinLatencyMillis(), 5000);
        assertFalse(offer.isSpecialOfferAvailable());
        assertEquals(2 * DAY, offer.getRemainingOfferTime(), 5000);

        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4 + "\",\"purchaseToken\":\"offer\"}", "")));
        pauseAndResume(menu);
        TestApp.waitFor("the paid state", () -> menu.getManager().isPaidVersion());
        assertEquals(WorkInfo.State.CANCELLED, work(menu, "offers_worker_tag").get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, work(menu, "offers_reminder_worker_tag").get(0).getState());
    }

    //region helpers
    /** The user leaves the activity and comes back to it. */
    private static void pauseAndResume(Activity activity) {
        ActivityReflector lifecycle = reflector(ActivityReflector.class, activity);
        lifecycle.performPause();
        TestApp.idle(50);
        lifecycle.performResume(false, "back");
        TestApp.idle(200);
    }

    /**
     * Each test's app is a new process: WorkManager is made anew for it, in the process named
     * after the package (WorkManager runs work in that process only; Robolectric leaves it unset).
     */
    // TODO(lead): belongs in TestApp.newProcess()
    private static void newWorkManager() {
        TestApp.app().getApplicationInfo().processName = TestApp.app().getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(TestApp.app(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /** Starts the app with the given remote config values activated, as a fetch would. */
    private static <T extends Activity> T startWith(Map<String, Object> remote, Class<T> until) throws Exception {
        return TestApp.start(null, until, reached -> {
            if (reached instanceof StartUpDispatchActivity) {
                FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(remote);
            }
        });
    }

    private static MainActivityMapbox ready(MainActivityMapbox map) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.waitFor("the map to take input", () -> !map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());
        return map;
    }

    private static DialogFragment premium(FragmentActivity activity) {
        TestApp.idle(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment");
    }

    /** A finger stroke on the map. */
    private static void stroke(MainActivityMapbox map, float x0, float y0, float x1, float y1) {
        View view = map.findViewById(R.id.mapTouchInterceptionContainer);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            TestApp.idle(20);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x1, y1, 0));
        TestApp.idle(300);
    }

    private static List<WorkInfo> work(Context context, String name) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    /** The system's job for the work. */
    private static JobInfo job(Context context, WorkInfo work) {
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (work.getId().toString().equals(job.getExtras().getString("EXTRA_WORK_SPEC_ID"))) {
                return job;
            }
        }
        throw new AssertionError("no job for " + work);
    }

    /**
     * The time passes until the system starts the work's job, which runs the work as
     * SystemJobService does; returns the job's delay.
     */
    private static long runDueWork(Context context, String name) throws Exception {
        WorkInfo work = work(context, name).get(0);
        long delay = job(context, work).getMinLatencyMillis();
        WorkManagerImpl.getInstance(context).startWork(work.getId().toString());
        TestApp.waitFor(name + " done", () -> work(context, name).get(0).getState() == WorkInfo.State.SUCCEEDED);
        return delay;
    }

    private static Notification notification(Context context) {
        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
    //endregion
}
