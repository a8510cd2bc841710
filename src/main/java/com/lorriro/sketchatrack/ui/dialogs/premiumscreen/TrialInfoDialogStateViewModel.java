/*
 * Holds the state of the trial info dialog in a view model: the subscription offer currently
 * chosen, its billing period as text, and whether the plan list is shown. Both setters use
 * postValue, so they may be called from any thread, and LiveData observers receive the new values
 * later on the main thread.
 */
package com.lorriro.sketchatrack.ui.dialogs.premiumscreen;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.iap.SubscriptionHelper;
import com.lorriro.sketchatrack.iap.SubscriptionOffer;

public class TrialInfoDialogStateViewModel extends AndroidViewModel {

    private MutableLiveData<SubscriptionOffer> activeSubscriptionOffer = new MutableLiveData<>();
    private String activeSubscriptionOfferPeriod;
    private MutableLiveData<Boolean> plansVisible = new MutableLiveData<>(false);

    public TrialInfoDialogStateViewModel(Application application) {
        super(application);
    }

    public void setActiveSubscriptionOffer(SubscriptionOffer offer) {
        // The offer must be non-null because its billing period is read here. The period string is
        // stored immediately, before the posted offer reaches observers, so observers reacting to
        // the new offer can already read the matching period.
        activeSubscriptionOfferPeriod = SubscriptionHelper.getPeriodForMonths(offer.getBillingPeriodMonths());
        activeSubscriptionOffer.postValue(offer);
    }

    public LiveData<SubscriptionOffer> getActiveSubscriptionOffer() {
        return activeSubscriptionOffer;
    }

    public String getActiveSubscriptionOfferPeriod() {
        return activeSubscriptionOfferPeriod;
    }

    public void setPlansVisible(boolean visible) {
        plansVisible.postValue(visible);
    }

    public LiveData<Boolean> getPlansVisible() {
        return plansVisible;
    }

}
