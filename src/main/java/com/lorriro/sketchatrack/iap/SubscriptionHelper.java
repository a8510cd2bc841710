/*
 * Converts subscription period strings such as "P1Y" or "P2W" into approximate day or month
 * counts, and month counts back into the lowercase tags InAppPurchaseManager uses.
 */
package com.lorriro.sketchatrack.iap;

import com.lorriro.sketchatrack.utils.Utils;

public class SubscriptionHelper {

    /**
     * Number times unit days, with months as 30 and years as 365, so "P2W" gives 14; malformed
     * input such as "" is logged and gives 0.
     */
    public static float getDaysForPeriod(String period) {

        float daysForPeriod;

        try {
            float dayMonthYearFactor = getDayMonthYearFactor(period);
            float dayMonthYearValue = getDayMonthYearValue(period);
            daysForPeriod = dayMonthYearFactor * dayMonthYearValue;
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG, "getDaysForPeriod Exception (" + period + "): " + e.getMessage());
            daysForPeriod = 0;
        }

        return daysForPeriod;
    }

    /**
     * Only "P1Y", "P6M" and "P3M" are recognised; anything else, e.g. "P2M", counts as 1.
     */
    public static float getMonthsForPeriod(String period) {

        switch (period) {
            case "P1Y": return 12;
            case "P6M": return 6;
            case "P3M": return 3;
            default: return 1;
        }
    }

    private static float getDayMonthYearFactor(String period) {

        float factor = 0;
        String lastChar = period.substring(period.length() - 1, period.length());

        switch (lastChar) {
            case "D": factor = 1; break;
            case "W": factor = 7; break;
            case "M": factor = 30; break;
            case "Y": factor = 365; break;
        }

        return factor;
    }

    private static float getDayMonthYearValue(String period) {

        float value = 0;

        // Compound periods like "P1Y2M" fail to parse.
        value = Integer.parseInt(period.substring(1, period.length() - 1));

        return value;
    }

    /**
     * Unlisted counts such as 12 or 2 fall back to the annual tag.
     */
    public static String getPeriodForMonths(int months) {

        switch (months) {
            case 6: return "p6m";
            case 3: return "p3m";
            case 1: return InAppPurchaseManager.SUBSCRIPTION_OFFER_TAG_ONE_MONTH;
            default: return InAppPurchaseManager.SUBSCRIPTION_OFFER_TAG_ANNUAL;
        }
    }
}
