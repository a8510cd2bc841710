/*
 * Plain holder for two credit counters, both starting at zero.
 */
package com.lorriro.sketchatrack.tiles.download;

public class ConsumedCredits {
    public long billingPeriodCredits = 0;
    public long purchasedCredits = 0;
}
