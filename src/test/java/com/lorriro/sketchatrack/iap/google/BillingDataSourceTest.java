package com.lorriro.sketchatrack.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.iap.InAppPurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A purchase flow started through BillingDataSource for a product id ends without a purchase: the
 * app stays unpaid (the premium dialog's offers are bought in PremiumJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingDataSourceTest {

    private final List<Purchase> processed = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private final List<String> queriedTypes = new ArrayList<>();
    private final List<ProductDetails> productDetails = new ArrayList<>();

    @Before
    @After
    public void noConnectionNoPurchase() {
        BillingClient.setPurchasesForTesting(null);
        if (BillingDataSource.getInstanceNullable() != null) {
            BillingDataSource.getInstanceNullable().dispose();
        }
    }

    @Test
    public void purchaseFlowEndsUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingDataSource billingDataSource = BillingDataSource.getInstance(RuntimeEnvironment.getApplication(),
                new String[]{InAppPurchaseManager.SKU_FULL_VERSION},
                new String[]{InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4}, new String[]{}, listener, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, queriedTypes.size());
        assertTrue(owned.isEmpty());
        assertEquals(1, productDetails.size());

        billingDataSource.launchBillingFlow(activity, InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(processed.isEmpty());

        // control: only the test hook makes the same flow end with a purchase
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4 + "\",\"purchaseToken\":\"t1\"}", "")));
        billingDataSource.launchBillingFlow(activity, InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, processed.size());
    }

    private final BillingDataSource.InAppPurchasesListener listener = new BillingDataSource.InAppPurchasesListener() {
        @Override
        public void processPurchase(Purchase purchase) {
            processed.add(purchase);
        }

        @Override
        public void onSkuDetailsReceived(ProductDetails details) {
            productDetails.add(details);
        }

        @Override
        public void beforePurchasesQueried() {
            queriedTypes.clear();
        }

        @Override
        public void onPurchasesQueried(List<Purchase> purchasesList, String productType) {
            queriedTypes.add(productType);
            owned.addAll(purchasesList);
        }
    };
}
