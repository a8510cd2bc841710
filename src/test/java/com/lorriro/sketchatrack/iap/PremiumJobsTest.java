package com.lorriro.sketchatrack.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.activities.menu.offlinemaps.OfflineMapsFragment;
import com.lorriro.sketchatrack.manager.Manager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The premium dialog from the app's gates with the offers the billing service reports, a
 * purchase flow that ends unpaid, and a subscription that opens the gates until a resume finds it
 * no longer owned.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    @After
    public void noPurchase() {
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * The map's GPX export and the menu's offline maps tab show the premium dialog with the annual
     * and monthly offers of the configured price variant, their prices and free trial lengths; the
     * selected offer sets the button and the hint.
     */
    @Test
    public void premiumDialogFromTheMapAndTheMenuShowsOffersPricesAndTrials() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = offers(map);
        assertEquals("€24.99 per year (€2.08 per month)", text(dialog, R.id.premium_annual_offer));
        assertEquals("€3.49 per month", text(dialog, R.id.premium_one_month_offer));
        assertEquals("Try 14 days free", text(dialog, R.id.upgradeBtn));
        assertEquals("Try all features free for 14 days", text(dialog, R.id.premium_benefit_free_trial));
        assertEquals("After the trial: Annual subscription, €24.99 per year. Cancel any time before it ends.",
                text(dialog, R.id.premium_trial_end_hint));

        TestApp.click(dialog, R.id.premium_one_month_container);
        assertEquals("Try 7 days free", text(dialog, R.id.upgradeBtn));
        assertEquals("After the trial: Monthly subscription, €3.49 per month. Cancel any time before it ends.",
                text(dialog, R.id.premium_trial_end_hint));
        TestApp.click(dialog, R.id.closeBtn);
        assertNull(TestApp.premiumDialog(map));

        map.finish();
        MenuActivity menu = (MenuActivity) TestApp.followNext();
        tab(menu, R.id.menu_offlinemaps);
        dialog = offers(menu);
        assertEquals("€24.99 per year (€2.08 per month)", text(dialog, R.id.premium_annual_offer));
        assertEquals("Try 14 days free", text(dialog, R.id.upgradeBtn));
        assertEquals(R.id.menu_routes, ((BottomNavigationView) menu.findViewById(R.id.bottom_nav)).getSelectedItemId());
    }

    /**
     * Buying either offer starts the billing flow, which ends without a purchase: the user stays
     * free, the dialog stays open and the gate stays shut.
     */
    @Test
    public void purchaseFlowEndsUnpaid() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        tab(menu, R.id.menu_offlinemaps);
        View dialog = offers(menu);
        TestApp.click(dialog, R.id.upgradeBtn);
        TestApp.click(dialog, R.id.premium_one_month_container);
        TestApp.click(dialog, R.id.upgradeBtn);
        TestApp.idle(200);

        assertTrue(TestApp.premiumDialog(menu).getDialog().isShowing());
        assertFalse(menu.getManager().isPaidVersion());
        assertFalse(menu.getSharedPreferences(Manager.PAID_PREFS, 0).getBoolean(Manager.PAID_PREFS_KEY, true));
        assertTrue(WorkManager.getInstance(menu).getWorkInfosByTag("free_trial_worker_tag").get().isEmpty());
        TestApp.click(dialog, R.id.closeBtn);
        tab(menu, R.id.menu_offlinemaps);
        assertTrue(TestApp.premiumDialog(menu).getDialog().isShowing());
        assertFalse(TestApp.shownFragment(menu) instanceof OfflineMapsFragment);
    }

    /**
     * With a subscription the billing service reports, the offline maps tab and the map's export
     * open; the purchase-state service refuses, which leaves the user paid. When the subscription
     * is no longer owned, the next resume closes the gates again.
     */
    @Test
    public void subscriptionOpensTheGatesUntilAResumeFindsItGone() throws Exception {
        TestApp.subscribe();
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        TestApp.waitFor("the paid state", () -> map.getManager().isPaidVersion());
        shadowOf(map).clickMenuItem(R.id.action_export);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(map).getNextStartedActivityForResult().intent.getAction());
        assertNull(TestApp.premiumDialog(map));

        map.finish();
        MenuActivity menu = (MenuActivity) TestApp.followNext();
        TestApp.waitFor("the paid state", () -> menu.getManager().isPaidVersion());
        tab(menu, R.id.menu_offlinemaps);
        TestApp.waitFor("the offline maps screen", () -> TestApp.shownFragment(menu) instanceof OfflineMapsFragment);
        assertNull(TestApp.premiumDialog(menu));
        TestApp.idle(500);
        assertFalse(menu.getSharedPreferences("PAID", 0).getBoolean(InAppPurchaseManager.EVENT_LOGGED_PAID_STARTED, false));

        BillingClient.setPurchasesForTesting(null);
        TestApp.pauseAndResume(menu);
        TestApp.waitFor("the free state", () -> !menu.getManager().isPaidVersion());
        tab(menu, R.id.menu_routes);
        tab(menu, R.id.menu_offlinemaps);
        assertTrue(TestApp.premiumDialog(menu).getDialog().isShowing());
    }

    /**
     * Offer rules: the remote config's pricing variant picks the products the dialog offers; a
     * variant the billing service has no products for leaves the dialog loading, and its upgrade
     * button starts no purchase.
     */
    @Test
    public void offersFollowThePricingVariant() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_PREMIUM_PRICING_VARIANT, "v5"), MainActivityMapbox.class));
        shadowOf(map).clickMenuItem(R.id.action_export);
        View dialog = offers(map);
        assertEquals("€29.99 per year (€2.50 per month)", text(dialog, R.id.premium_annual_offer));
        assertEquals("€3.99 per month", text(dialog, R.id.premium_one_month_offer));

        TestApp.newProcess();
        MenuActivity unknown = TestApp.startWith(Map.of(FIRRemoteConfig.PARAM_PREMIUM_PRICING_VARIANT, "v9"), MenuActivity.class);
        tab(unknown, R.id.menu_offlinemaps);
        View loading = TestApp.premiumDialog(unknown).getView();
        TestApp.subscribe();
        TestApp.click(loading, R.id.upgradeBtn);
        TestApp.idle(200);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.premium_loading_indicator).getVisibility());
        assertFalse(unknown.getManager().isPaidVersion());
    }

    //region helpers
    /** The premium dialog's view once both offers have arrived. */
    private static View offers(FragmentActivity activity) throws Exception {
        DialogFragment premium = TestApp.premiumDialog(activity);
        assertNotNull("no premium dialog", premium);
        assertTrue(premium.getDialog().isShowing());
        View view = premium.getView();
        TestApp.waitFor("the offers", () -> view.findViewById(R.id.premium_loading_indicator).getVisibility() == View.GONE);
        return view;
    }

    private static void tab(MenuActivity menu, int id) {
        menu.findViewById(R.id.bottom_nav).findViewById(id).performClick();
        TestApp.idle(200);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
    //endregion
}
