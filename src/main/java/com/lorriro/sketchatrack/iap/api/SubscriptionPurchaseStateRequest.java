package com.lorriro.sketchatrack.iap.api;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.manager.OnResultListener;
import com.lorriro.sketchatrack.utils.HttpRequest;
import com.lorriro.sketchatrack.utils.URLAttribute;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the purchase-state service for the state of a subscription purchase (the JSON of the Play
 * subscription purchase, with "paymentState"). The listener gets the parsed answer, or an error
 * when the service cannot be reached or answers no JSON.
 */
public class SubscriptionPurchaseStateRequest extends HttpRequest {

    private OnResultListener<JSONObject> listener;

    public SubscriptionPurchaseStateRequest(BaseActivity activity, OnResultListener<JSONObject> listener) {
        super(activity);
        disableHttpErrorToast();
        this.listener = listener;
    }

    public void querySubscriptionPurchaseState(String productId, String purchaseToken) {
        ArrayList<URLAttribute> getFields = new ArrayList<>();
        getFields.add(new URLAttribute("packageName", activity.getPackageName()));
        getFields.add(new URLAttribute("subscriptionId", productId));
        getFields.add(new URLAttribute("token", purchaseToken));
        sendRequest(Configuration.SUBSCRIPTION_STATE_API_URL + "/subscriptionPurchaseState", getFields);
    }

    @Override
    protected void onPostHttpExecute(String response) {
        super.onPostHttpExecute(response);
        if (listener == null) return;

        if (!mHttpRequestSuccessful) {
            listener.onError("subscription purchase state request failed");
            return;
        }
        try {
            listener.onResult(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError("error parsing result");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}
