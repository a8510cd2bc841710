package com.lorriro.sketchatrack.iap.samsung;

import android.content.Intent;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Purchases through the Samsung in-app purchase service, used only when R.integer.SAMSUNG_BUILD is
 * 1. This build has no Samsung IAP SDK: nothing can be bought and the callback is never called.
 */
public class IAPSamsung {

    public IAPSamsung(BaseActivity activity) {
    }

    public void purchase(String groupId, String itemId, SamsungPurchasedCallback callback) {
        Utils.log(Utils.LOG_TAG, "IAPSamsung: Samsung in-app purchases are not available in this build: " + itemId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
