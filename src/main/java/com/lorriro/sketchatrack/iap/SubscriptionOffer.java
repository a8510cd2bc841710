package com.lorriro.sketchatrack.iap;

import com.android.billingclient.api.ProductDetails;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

/**
 * One offer of a subscription product: its base plan, or a free trial followed by the base plan.
 * The price is the one of the last (recurring) pricing phase; a free trial is a phase with the
 * price 0. An offer made with the empty constructor has no product and shows empty prices.
 */
public class SubscriptionOffer {

    private ProductDetails productDetails = null;
    private ProductDetails.SubscriptionOfferDetails offerDetails = null;

    public SubscriptionOffer() {
    }

    public SubscriptionOffer(ProductDetails productDetails, int offerIndex) {
        this.productDetails = productDetails;
        this.offerDetails = productDetails.getSubscriptionOfferDetails().get(offerIndex);
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getOfferToken() {
        return offerDetails != null ? offerDetails.getOfferToken() : null;
    }

    public boolean hasFreeTrial() {
        return getFreeTrialPhase() != null;
    }

    /**
     * Trial length in days, 0 without a free trial.
     */
    public int getTrialDuration() {
        ProductDetails.PricingPhase trialPhase = getFreeTrialPhase();
        if (trialPhase == null) {
            return 0;
        }
        return (int) SubscriptionHelper.getDaysForPeriod(trialPhase.getBillingPeriod())
                * trialPhase.getBillingCycleCount();
    }

    /**
     * Formatted price for one billing period, e.g. "€24.99".
     */
    public String getPrice() {
        ProductDetails.PricingPhase basePhase = getBasePhase();
        return basePhase != null ? basePhase.getFormattedPrice() : "";
    }

    /**
     * The price of one billing period divided by its months, formatted in the same currency.
     */
    public String getMonthlyPrice() {
        ProductDetails.PricingPhase basePhase = getBasePhase();
        if (basePhase == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(basePhase.getPriceCurrencyCode()));
        return format.format(basePhase.getPriceAmountMicros() / 1000000.0
                / SubscriptionHelper.getMonthsForPeriod(basePhase.getBillingPeriod()));
    }

    public int getBillingPeriodMonths() {
        ProductDetails.PricingPhase basePhase = getBasePhase();
        return basePhase != null ? (int) SubscriptionHelper.getMonthsForPeriod(basePhase.getBillingPeriod()) : 0;
    }

    //region pricing phases
    private ProductDetails.PricingPhase getBasePhase() {
        if (offerDetails == null) {
            return null;
        }
        List<ProductDetails.PricingPhase> phases = offerDetails.getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? null : phases.get(phases.size() - 1);
    }

    private ProductDetails.PricingPhase getFreeTrialPhase() {
        if (offerDetails == null) {
            return null;
        }
        for (ProductDetails.PricingPhase phase : offerDetails.getPricingPhases().getPricingPhaseList()) {
            if (phase.getPriceAmountMicros() == 0) {
                return phase;
            }
        }
        return null;
    }
    //endregion
}
