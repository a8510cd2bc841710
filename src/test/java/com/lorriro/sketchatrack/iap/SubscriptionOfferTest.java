package com.lorriro.sketchatrack.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.iap.google.BillingDataSource;

import org.junit.After;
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
 * Prices, monthly prices and trial lengths of the offers the premium screen shows, built from the
 * product details the billing connection delivers, as InAppPurchaseManager builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionOfferTest {

    private final Map<String, ProductDetails> received = new HashMap<>();

    @After
    public void tearDown() {
        BillingDataSource.getInstanceNullable().dispose();
    }

    @Test
    public void offersFromProductDetails() {
        Locale.setDefault(Locale.US);
        BillingDataSource.getInstance(RuntimeEnvironment.getApplication(), new String[]{},
                new String[]{InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4, InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4},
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

        SubscriptionOffer annualTrial = offer(InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4, true);
        assertTrue(annualTrial.hasFreeTrial());
        assertEquals(14, annualTrial.getTrialDuration());
        assertEquals("€24.99", annualTrial.getPrice());
        assertEquals("€2.08", annualTrial.getMonthlyPrice());
        assertEquals(12, annualTrial.getBillingPeriodMonths());

        SubscriptionOffer annual = offer(InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4, false);
        assertFalse(annual.hasFreeTrial());
        assertEquals(0, annual.getTrialDuration());

        SubscriptionOffer monthlyTrial = offer(InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_ONE_MONTH_V4, true);
        assertEquals(7, monthlyTrial.getTrialDuration());
        assertEquals("€3.49", monthlyTrial.getMonthlyPrice());
        assertEquals(1, monthlyTrial.getBillingPeriodMonths());
    }

    private SubscriptionOffer offer(String productId, boolean freeTrial) {
        ProductDetails productDetails = received.get(productId);
        for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
            List<String> tags = productDetails.getSubscriptionOfferDetails().get(i).getOfferTags();
            if (tags.contains(InAppPurchaseManager.SUBSCRIPTION_OFFER_TAG_FREE_TRIAL) == freeTrial) {
                return new SubscriptionOffer(productDetails, i);
            }
        }
        throw new AssertionError("no offer for " + productId);
    }
}
