package com.lorriro.sketchatrack.iap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The billing period rules that the premium dialog's offers are built with. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionOfferTest {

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
}
