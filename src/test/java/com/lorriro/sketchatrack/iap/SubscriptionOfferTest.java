package com.lorriro.sketchatrack.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.iap.google.BillingDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Offers built from the product details the billing connection delivers, as InAppPurchaseManager
 * builds them: an offer without a free trial (the premium dialog's offers, with trials, are checked
 * in PremiumJobsTest), and the billing period rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionOfferTest {

    private final Map<String, ProductDetails> received = new HashMap<>();

    @Before
    public void newProcess() throws Exception {
        TestApp.newProcess();
    }

    @Test
    public void offerWithoutTrialAndPeriodMonths() {
        Locale.setDefault(Locale.US);
        BillingDataSource.getInstance(RuntimeEnvironment.getApplication(), new String[]{},
                new String[]{InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4},
                new String[]{}, new BillingDataSource.InAppPurchasesListener() {
                    @Override
                    public void processPurchase(Purchase purchase) {
                    }

                    @Override
                    public void onSkuDetailsReceived(ProductDetails productDetails) {
                        received.put(productDetails.getProductId(), productDetails);
                    }

                    @Override
                    public void beforePurchasesQueried() {
                    }

                    @Override
                    public void onPurchasesQueried(List<Purchase> purchasesList, String productType) {
                    }
                }, true);
        shadowOf(Looper.getMainLooper()).idle();

        SubscriptionOffer annual = offerWithoutTrial(InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4);
        assertFalse(annual.hasFreeTrial());
        assertEquals(0, annual.getTrialDuration());
        assertEquals("€24.99", annual.getPrice());
        assertEquals(12, annual.getBillingPeriodMonths());
    }

    /** Billing periods (ISO 8601) in days and months, and the offer tag of a plan's months. */
    @Test
    public void periodRules() {
        assertEquals(3, SubscriptionHelper.getDaysForPeriod("P3D"), 0);
        assertEquals(14, SubscriptionHelper.getDaysForPeriod("P2W"), 0);
        assertEquals(30, SubscriptionHelper.getDaysForPeriod("P1M"), 0);
        assertEquals(365, SubscriptionHelper.getDaysForPeriod("P1Y"), 0);
        assertEquals(0, SubscriptionHelper.getDaysForPeriod("free"), 0);
        assertEquals(12, SubscriptionHelper.getMonthsForPeriod("P1Y"), 0);
        assertEquals(6, SubscriptionHelper.getMonthsForPeriod("P6M"), 0);
        assertEquals(1, SubscriptionHelper.getMonthsForPeriod("P1W"), 0);
        assertEquals("p1y", SubscriptionHelper.getPeriodForMonths(12));
        assertEquals("p6m", SubscriptionHelper.getPeriodForMonths(6));
        assertEquals("p1m", SubscriptionHelper.getPeriodForMonths(1));
    }

    private SubscriptionOffer offerWithoutTrial(String productId) {
        ProductDetails productDetails = received.get(productId);
        for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
            List<String> tags = productDetails.getSubscriptionOfferDetails().get(i).getOfferTags();
            if (!tags.contains(InAppPurchaseManager.SUBSCRIPTION_OFFER_TAG_FREE_TRIAL)) {
                return new SubscriptionOffer(productDetails, i);
            }
        }
        throw new AssertionError("no offer for " + productId);
    }
}
