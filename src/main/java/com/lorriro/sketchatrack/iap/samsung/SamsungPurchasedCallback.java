package com.lorriro.sketchatrack.iap.samsung;

/**
 * Told when an item has been bought through the Samsung in-app purchase service.
 */
public interface SamsungPurchasedCallback {

    void purchased(String groupId, String itemId);
}
