/*
 * Shows a fullscreen premium upgrade dialog with annual and monthly subscription offers,
 * free-trial texts, an optional rewarded-ad unlock and, while a special offer runs, a countdown on
 * the upgrade button. onCreateView picks one of three layouts from the special-offer state, trial
 * availability and a remote-config flag. onViewCreated binds the views and observes the purchase
 * manager's yearly, monthly and special-offer LiveData plus the state ViewModel's active offer and
 * plans-visible values. Each price update runs updateOffers, which fills offer texts and
 * preselects an offer; each change of active offer runs updateActiveOffer, which rewrites the
 * button, cost and trial texts.
 */
package com.lorriro.sketchatrack.ui.dialogs.premiumscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.iap.SubscriptionOffer;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Display the premium and free trial offer.
 */
public class TrialInfoDialogFragment extends DialogFragment {

    /**
     * Set by showMaybe just before showing and cleared only in onCancel, so repeated showMaybe
     * calls on this instance do nothing while it counts as showing.
     */
    private boolean showing = false;
    /**
     * Created only by startOfferTimer when a special offer is running; cancelled in onCancel and
     * onDestroy so its ticks stop writing to the upgrade button once the dialog goes away.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Bound in onViewCreated. Only premiumCostsAfterTrial, premiumPlans, premiumFreeTrialDays,
     * premiumNotificationDays, premiumFreeTrial, showAllPlansBtn and scrollView are null-checked
     * before use; the rest are used directly.
     */
    private TextView benefitFreeTrial;
    private View benefitFreeTrialContainer;
    private TextView benefitOfflineMaps;
    private View benefitOfflineMapsContainer;
    private TextView premiumTextIntro;
    private TextView premiumTextSingleOffer;
    private TextView premiumTextTrialEndHint;
    private TextView premiumCostsAfterTrial;
    private TextView premiumFreeTrialDays;
    private TextView premiumFreeTrial;
    private TextView premiumNotificationDays;
    /**
     * Each OfferButton wraps a container, a head and an offer view; a click selects its offer in
     * the ViewModel rather than updating the UI directly.
     */
    private OfferButton annualOfferButton;
    private OfferButton oneMonthOfferButton;
    private View premiumPlans;
    private View premiumMultiOffer;
    private View loadingIndicator;
    /**
     * Scoped to this fragment, it holds the active offer and the plans-visible flag, so the
     * selection outlives a configuration change of the view.
     */
    private TrialInfoDialogStateViewModel trialInfoDialogStateViewModel;
    /**
     * Latest values delivered by the purchase manager's LiveData. The code compares offers with ==
     * against these two fields to tell annual from monthly, so an offer only matches while it is
     * the same instance the observer last stored.
     */
    private SubscriptionOffer annualSubscriptionOffer;
    private SubscriptionOffer oneMonthSubscriptionOffer;
    private Button upgradeBtn;
    private Button showAllPlansBtn;
    /**
     * Price of the yearly special offer, read once in onViewCreated and refreshed by the
     * special-offer observer.
     */
    private String priceOffer = "";
    /**
     * Argument key under which newInstance stores the check-box flag.
     */
    private static final String SHOW_CHECK_BOX = "showCheckBox";

    // days before trial end at which the notification is shown
    public static final int NOTIFICATION_DAYS_OFFSET = 2;
    /**
     * Shown only at the end of updateActiveOffer, so the content appears once an active offer
     * exists; null-checked.
     */
    private View scrollView;

    /**
     * Puts the flag in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static TrialInfoDialogFragment newInstance(final boolean showCheckBox) {
        final TrialInfoDialogFragment fragment = new TrialInfoDialogFragment();

        final Bundle args = new Bundle();
        args.putBoolean(SHOW_CHECK_BOX, showCheckBox);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs when the dialog is cancelled, which the close button and the upgrade button trigger
     * through getDialog().cancel(). Stopping the timer and clearing showing lets a later showMaybe
     * call show the dialog again.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showing = false;
    }

    /**
     * Also cancels the timer here so it stops when the fragment is torn down without a cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Special offer wins first and is logged as an analytics event on each inflation. The
     * trial-focused v2 layout needs both a yearly offer with a free trial and the remote-config
     * flag; if the yearly offer is not loaded yet, isFreeTrialAvailable is false and the plain
     * layout is used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (isSpecialOffer()) {
            ((BaseActivity) getActivity()).getManager().getFirAnalytics().logEvent("specialOfferShowed", getActivity());
            return inflater.inflate(R.layout.subscription_specialoffer, container, false);
        } else if (isFreeTrialAvailable() && ((BaseActivity) getActivity())
                .getManager()
                .getAbConfig()
                .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_FREE_TRIAL_FOCUSED)) {
            return inflater.inflate(R.layout.subscription_v2, container, false);
        } else {
            return inflater.inflate(R.layout.subscription, container, false);
        }
    }


    /**
     * Reads the current snapshot of the yearly offer; null, meaning no offer delivered yet, counts
     * as no trial.
     */
    private boolean isFreeTrialAvailable() {
        SubscriptionOffer subscriptionOffer = ((BaseActivity) getActivity())
                .getInAppPurchaseManager()
                .getYearlySubscriptionOffer()
                .getValue();
        if (subscriptionOffer == null) {
            return false;
        } else {
            return subscriptionOffer.hasFreeTrial();
        }
    }

    /**
     * Delegates to the special-offer manager; asked again in onViewCreated to decide whether the
     * countdown starts.
     */
    private boolean isSpecialOffer() {
        return ((BaseActivity) getActivity())
                .getManager()
                .getSpecialOfferManager()
                .isSpecialOfferAvailable();
    }

    /**
     * Binds views and listeners, then registers observers; updateOffers and updateActiveOffer rely
     * on every field bound here, so the bindings come before the observers that call them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same ViewModel instance is returned for this fragment as long as its owner lives,
        // keeping the chosen offer.
        trialInfoDialogStateViewModel = new ViewModelProvider(this).get(TrialInfoDialogStateViewModel.class);
        scrollView = view.findViewById(R.id.scrollView);
        benefitFreeTrial = view.findViewById(R.id.premium_benefit_free_trial);
        benefitFreeTrialContainer = view.findViewById(R.id.premium_benefit_free_trial_container);
        benefitOfflineMaps = view.findViewById(R.id.premium_benefit_offline_maps);
        benefitOfflineMapsContainer = view.findViewById(R.id.premium_benefit_offline_maps_container);
        premiumTextIntro = view.findViewById(R.id.premium_intro);
        premiumTextSingleOffer = view.findViewById(R.id.premium_single_offer);
        premiumMultiOffer = view.findViewById(R.id.premium_multi_offer);
        loadingIndicator = view.findViewById(R.id.premium_loading_indicator);
        premiumTextTrialEndHint = view.findViewById(R.id.premium_trial_end_hint);
        premiumCostsAfterTrial = view.findViewById(R.id.premium_costs_after_trial);
        premiumPlans = view.findViewById(R.id.premium_plans);
        premiumFreeTrialDays = view.findViewById(R.id.premium_free_trial_days);
        premiumNotificationDays = view.findViewById(R.id.premium_notification_days);
        premiumFreeTrial = view.findViewById(R.id.premium_free_trial);
        // Both offer buttons are built from three views of the inflated layout each.
        annualOfferButton = new OfferButton(view.findViewById(R.id.premium_annual_container),
                view.findViewById(R.id.premium_annual_offer_head),
                view.findViewById(R.id.premium_annual_offer));
        oneMonthOfferButton = new OfferButton(view.findViewById(R.id.premium_one_month_container),
                view.findViewById(R.id.premium_one_month_offer_head),
                view.findViewById(R.id.premium_one_month_offer));


        // Only records the choice; the active-offer observer then calls updateActiveOffer to
        // redraw.
        annualOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trialInfoDialogStateViewModel.setActiveSubscriptionOffer(annualSubscriptionOffer);
            }
        });

        oneMonthOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trialInfoDialogStateViewModel.setActiveSubscriptionOffer(oneMonthSubscriptionOffer);
            }
        });

        // The string resource holds HTML markup, parsed in legacy mode so tags render as styled
        // text.
        premiumTextIntro.setText(HtmlCompat.fromHtml(Utils.getStringFromResource(R.string.premium_msg,
                getActivity()), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Uses cancel rather than dismiss so onCancel runs and resets the timer and showing.
        Button cancelBtn = view.findViewById(R.id.closeBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Starts the purchase for the selected offer. The dialog closes after starting unless the
        // stay-on-premium-screen flag is set. With no active offer yet, it only logs and nothing
        // happens.
        upgradeBtn = view.findViewById(R.id.upgradeBtn);
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SubscriptionOffer subscriptionOffer = trialInfoDialogStateViewModel.getActiveSubscriptionOffer().getValue();
                if (subscriptionOffer != null) {
                    ((BaseActivity) getActivity()).initiateUpgrade(subscriptionOffer);
                    if (!((BaseActivity) getActivity())
                            .getManager()
                            .getAbConfig()
                            .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_STAY_ON_PREMIUM_SCREEN)) {
                        getDialog().cancel();
                    }
                } else {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "there was an error subscriptionOffer == null");
                }
            }
        });

        // Hands the unlock over to the rewarded-ad handler.
        Button upgradeByAdBtn = view.findViewById(R.id.upgradeByAdBtn);
        upgradeByAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity())
                        .getManager()
                        .getRewardedUnlockHandler()
                        .showAd();
            }
        });

        // Visibility is decided once here; a later change in ad availability does not update it.
        final View upgradeByAdContainer = view.findViewById(R.id.upgradeByAdContainer);
        if (((BaseActivity) getActivity())
                .getManager()
                .getRewardedUnlockHandler()
                .isAdAvailable()) {
            upgradeByAdContainer.setVisibility(View.VISIBLE);
        } else {
            upgradeByAdContainer.setVisibility(View.GONE);
        }

        // Null-checked because not every layout has this button. When the one-month plan is hidden
        // by config the label switches to the benefits text; a click flips the ViewModel's
        // plans-visible Boolean, and the observer below does the showing and hiding.
        showAllPlansBtn = view.findViewById(R.id.showAllPlansBtn);
        if (showAllPlansBtn != null) {
            if (!((BaseActivity) getActivity())
                    .getManager()
                    .getAbConfig()
                    .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_SHOW_ONE_MONTH_PERIOD)) {
                showAllPlansBtn.setText(R.string.premium_show_benefits);
            }
            showAllPlansBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trialInfoDialogStateViewModel.setPlansVisible(!trialInfoDialogStateViewModel.getPlansVisible().getValue());
                }
            });
        }

        // Initial special-offer price, taken from the LiveData's current value before its observer
        // is registered.
        priceOffer = ((BaseActivity) getActivity())
                .getInAppPurchaseManager()
                .getYearlySubscriptionPriceSpecialOffer()
                .getValue()
                .getPrice();
        ((BaseActivity) getActivity())
                .getInAppPurchaseManager()
                .getYearlySubscriptionOffer().observe(this, new Observer<SubscriptionOffer>() {
            @Override
            public void onChanged(SubscriptionOffer subscriptionPriceLabels) {
                // Each offer observer stores the newest object and calls updateOffers, which
                // returns until both offers are non-null, so whichever offer arrives second
                // triggers the first fill.
                annualSubscriptionOffer = subscriptionPriceLabels;
                updateOffers();
            }
        });

        ((BaseActivity) getActivity())
                .getInAppPurchaseManager()
                .getMonthlySubscriptionOffer().observe(this, new Observer<SubscriptionOffer>() {
            @Override
            public void onChanged(SubscriptionOffer subscriptionPriceLabels) {
                oneMonthSubscriptionOffer = subscriptionPriceLabels;
                updateOffers();
            }
        });

        ((BaseActivity) getActivity()).getInAppPurchaseManager()
                .getYearlySubscriptionPriceSpecialOffer().observe(this, new Observer<SubscriptionOffer>() {
            @Override
            public void onChanged(SubscriptionOffer subscriptionPriceLabels) {
                // Keeps the special-offer price current and refreshes the offer texts.
                priceOffer = subscriptionPriceLabels.getPrice();
                updateOffers();
            }
        });

        // The countdown runs only for a special offer; afterwards the special-offer manager is
        // told the premium dialog was shown.
        if (isSpecialOffer()) {
            startOfferTimer();
        }

        ((BaseActivity) getActivity())
                .getManager()
                .getSpecialOfferManager()
                .onShowPremiumDialog();

        // Every new active offer, whether from a click or from preselection in updateOffers,
        // redraws the price, trial texts and button states.
        trialInfoDialogStateViewModel.getActiveSubscriptionOffer().observe(this, new Observer<SubscriptionOffer>() {
            @Override
            public void onChanged(SubscriptionOffer subscriptionOffer) {
                updateActiveOffer(subscriptionOffer);
            }
        });

        // When plans are visible, the show-all button is hidden and the plans shown; the cost line
        // is GONE if the one-month plan is offered, otherwise INVISIBLE so it keeps its space.
        // When hidden, the cost line returns and the plans are removed.
        trialInfoDialogStateViewModel.getPlansVisible().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean plansVisible) {
                if (plansVisible) {
                    if (showAllPlansBtn != null) {
                        showAllPlansBtn.setVisibility(View.GONE);
                    }

                    if (((BaseActivity) getActivity())
                            .getManager()
                            .getAbConfig()
                            .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_SHOW_ONE_MONTH_PERIOD)) {
                        if (premiumCostsAfterTrial != null) {
                            premiumCostsAfterTrial.setVisibility(View.GONE);
                        }
                    } else {
                        if (premiumCostsAfterTrial != null) {
                            premiumCostsAfterTrial.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (premiumPlans != null) {
                        premiumPlans.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (premiumCostsAfterTrial != null) {
                        premiumCostsAfterTrial.setVisibility(View.VISIBLE);
                    }
                    if (premiumPlans != null) {
                        premiumPlans.setVisibility(View.GONE);
                    }
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gets the remaining offer time in milliseconds and ticks every 1000 ms. Each tick writes the
     * special-offer label, a newline and the time from formatToHoursMinutesSeconds into the
     * upgrade button, overwriting the text updateActiveOffer set. Example: 90000 ms left gives
     * about 90 ticks over a minute and a half, then onFinish restores the plain get-premium text.
     */
    private void startOfferTimer() {
        long remainingValidOfferTime = ((BaseActivity) getActivity())
                .getManager()
                .getSpecialOfferManager()
                .getRemainingOfferTime();
        countDownTimer = new CountDownTimer(remainingValidOfferTime, 1000) {
            public void onTick(long millisUntilFinished) {
                String remainingWithLabels = ((BaseActivity) getActivity())
                        .getManager()
                        .getUnitFormatter()
                        .formatToHoursMinutesSeconds(millisUntilFinished);
                upgradeBtn.setText(getActivity().getString(R.string.get_premium_specialoffer)  + "\n" + remainingWithLabels);
            }

            public void onFinish() {
                upgradeBtn.setText(getActivity().getString(R.string.get_premium));
            }
        }.start();
    }

    /**
     * Returns the default dialog; the fullscreen look comes from getTheme.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Returns early when detached, since every step needs the activity for config and strings, and
     * until both offers exist. On the first complete update, with no active offer, the
     * remote-config period picks the default; "p1y" selects annual, "p1m" monthly, and any other
     * value leaves nothing selected.
     */
    private void updateOffers() {
        if (getActivity() == null) {
            return;
        }

        if (annualSubscriptionOffer == null || oneMonthSubscriptionOffer == null) {
            return;
        }

        String subscriptionOfferPeriod = null;
        if (trialInfoDialogStateViewModel.getActiveSubscriptionOffer().getValue() == null) {
            // on the first update, preselect the offer configured via remote config
            subscriptionOfferPeriod = ((BaseActivity) getActivity())
                    .getManager()
                    .getAbConfig()
                    .getString(FIRRemoteConfig.PARAM_PREMIUM_INITIAL_ACTIVE_OFFER);
        } else if (trialInfoDialogStateViewModel.getActiveSubscriptionOffer().getValue() != annualSubscriptionOffer &&
                trialInfoDialogStateViewModel.getActiveSubscriptionOffer().getValue() != oneMonthSubscriptionOffer &&
                trialInfoDialogStateViewModel.getActiveSubscriptionOfferPeriod() != null) {
            subscriptionOfferPeriod = trialInfoDialogStateViewModel.getActiveSubscriptionOfferPeriod();
        }

        if (subscriptionOfferPeriod != null) {
            switch (subscriptionOfferPeriod) {
                case "p1y":
                    trialInfoDialogStateViewModel.setActiveSubscriptionOffer(annualSubscriptionOffer);
                    break;
                case "p1m":
                    trialInfoDialogStateViewModel.setActiveSubscriptionOffer(oneMonthSubscriptionOffer);
                    break;
            }
        }

        updateOfferOption(annualSubscriptionOffer);
        updateOfferOption(oneMonthSubscriptionOffer);
    }

    /**
     * Enables the upgrade button and hides the loading indicator, so the first full data load
     * unlocks the UI. With the one-month flag both offer buttons get HTML texts; otherwise, unless
     * the layout is trial focused, only the annual offer fills the single-offer text; in
     * trial-focused mode no offer text is set here.
     */
    private void updateOfferOption(final SubscriptionOffer subscriptionOffer) {
        final String price = subscriptionOffer.getPrice();
        final String monthlyPrice = subscriptionOffer.getMonthlyPrice();

        upgradeBtn.setEnabled(true);
        loadingIndicator.setVisibility(View.GONE);

        if (((BaseActivity) getActivity())
                .getManager()
                .getAbConfig()
                .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_SHOW_ONE_MONTH_PERIOD)) {
            premiumMultiOffer.setVisibility(View.VISIBLE);

            if (subscriptionOffer == this.annualSubscriptionOffer) {
                // String.replace swaps every literal occurrence of each placeholder; the result is
                // then parsed as HTML.
                String key = Utils.getStringFromResource(R.string.premium_msg2_annual,
                        getActivity())
                        .replace("$price$", price)
                        .replace("$monthlyPrice$", monthlyPrice);
                this.annualOfferButton.setContent(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else if (subscriptionOffer == this.oneMonthSubscriptionOffer) {
                String key = Utils.getStringFromResource(R.string.premium_msg2_one_month,
                        getActivity())
                        .replace("$price$", price);
                this.oneMonthOfferButton.setContent(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } else if (!((BaseActivity) getActivity())
                .getManager()
                .getAbConfig()
                .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_FREE_TRIAL_FOCUSED)) {
            premiumTextSingleOffer.setVisibility(View.VISIBLE);

            // In single-offer mode only the annual offer is described; the monthly price variant
            // is used when the show-monthly-price flag is on.
            if (subscriptionOffer == annualSubscriptionOffer) {
                if (((BaseActivity) getActivity())
                        .getManager()
                        .getAbConfig()
                        .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_SHOW_MONTHLY_PRICE)) {
                    String key = Utils.getStringFromResource(R.string.premium_msg2_annual,
                            getActivity())
                            .replace("$price$", price)
                            .replace("$monthlyPrice$", monthlyPrice);
                    premiumTextSingleOffer.setText(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    String key = Utils.getStringFromResource(R.string.premium_msg2,
                            getActivity())
                            .replace("$price$", price);
                    premiumTextSingleOffer.setText(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }
        }
    }

    /**
     * Any offer that is not the annual instance is treated as the monthly one for the button
     * states, period and subscription-type words.
     */
    private void updateActiveOffer(final SubscriptionOffer subscriptionOffer) {
        final String price = subscriptionOffer.getPrice();
        String period;
        String subscriptionType;
        if (subscriptionOffer == annualSubscriptionOffer) {
            this.annualOfferButton.setActive(getActivity(), true);
            this.oneMonthOfferButton.setActive(getActivity(), false);
            period = Utils.getStringFromResource(R.string.year, getActivity());
            subscriptionType = Utils.getStringFromResource(R.string.subscription_annual, getActivity());
        } else {
            this.annualOfferButton.setActive(getActivity(), false);
            this.oneMonthOfferButton.setActive(getActivity(), true);
            period = Utils.getStringFromResource(R.string.month, getActivity());
            subscriptionType = Utils.getStringFromResource(R.string.subscription_one_month, getActivity());
        }

        // Builds the cost line by filling the subscription type, price and period placeholders,
        // such as the annual type, the price and the word for year.
        if (this.premiumCostsAfterTrial != null) {
            this.premiumCostsAfterTrial.setText(Utils.getStringFromResource(R.string.premium_costs,
                    getActivity())
                    .replace("$subscriptionType$", subscriptionType)
                    .replace("$price$", price)
                    .replace("$period$", period)
            );
        }

        String key;
        if (this.premiumFreeTrialDays != null) {
            key = Utils.getStringFromResource(R.string.premium_start_title,
                    getActivity())
                    .replace("$trialDuration$", String.valueOf(subscriptionOffer.getTrialDuration()));
            this.premiumFreeTrialDays.setText(key);
        }
        // Subtracts NOTIFICATION_DAYS_OFFSET from the trial length: a 7-day trial gives 5, a
        // 14-day trial gives 12.
        if (this.premiumNotificationDays != null) {
            key = Utils.getStringFromResource(R.string.premium_notification_title,
                    getActivity())
                    .replace("$notificationDays$", String.valueOf(subscriptionOffer.getTrialDuration() - NOTIFICATION_DAYS_OFFSET));
            this.premiumNotificationDays.setText(key);
        }
        if (this.premiumFreeTrial != null) {
            key = Utils.getStringFromResource(R.string.premium_days_free_trial, getActivity())
                    .replace("$trialDuration$", String.valueOf(subscriptionOffer.getTrialDuration()));
            this.premiumFreeTrial.setText(key);
        }

        // With a trial the upgrade button names its length; the redeem wording uses the two-weeks
        // word only for exactly 14 days and the one-week word for any other duration.
        if (subscriptionOffer.hasFreeTrial()) {
            if (((BaseActivity) getActivity())
                    .getManager()
                    .getAbConfig()
                    .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_USE_REDEEM_WORDING)) {
                String trialDurationWord = Utils.getStringFromResource(R.string.one_weeks, getActivity());
                if (subscriptionOffer.getTrialDuration() == 14) {
                    trialDurationWord = Utils.getStringFromResource(R.string.two_weeks, getActivity());
                }
                key = Utils.getStringFromResource(R.string.get_premium_with_trial_redeem, getActivity())
                        .replace("$trialDurationWord$", trialDurationWord);
            } else {
                key = Utils.getStringFromResource(R.string.get_premium_with_trial, getActivity())
                        .replace("$trialDuration$", String.valueOf(subscriptionOffer.getTrialDuration()));
            }
            upgradeBtn.setText(key);

            // Shows the free-trial benefit row with the trial length filled in.
            key = Utils.getStringFromResource(R.string.premium_benefit6, getActivity())
                    .replace("$trialDuration$", String.valueOf(subscriptionOffer.getTrialDuration()));
            this.benefitFreeTrial.setText(key);
            this.benefitFreeTrialContainer.setVisibility(View.VISIBLE);

            this.premiumTextTrialEndHint.setVisibility(View.VISIBLE);

            // The trial-end hint uses the v2 text when the show-monthly-price flag is on; both
            // versions take the same three placeholders.
            if (((BaseActivity) getActivity())
                    .getManager()
                    .getAbConfig()
                    .getBoolean(FIRRemoteConfig.PARAM_PREMIUM_SHOW_MONTHLY_PRICE)) {
                key = Utils.getStringFromResource(R.string.premium_msg3_v2,
                        getActivity())
                        .replace("$subscriptionType$", subscriptionType)
                        .replace("$price$", price)
                        .replace("$period$", period);
                this.premiumTextTrialEndHint.setText(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                key = Utils.getStringFromResource(R.string.premium_msg3,
                        getActivity())
                        .replace("$subscriptionType$", subscriptionType)
                        .replace("$price$", price)
                        .replace("$period$", period);
                this.premiumTextTrialEndHint.setText(HtmlCompat.fromHtml(key, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } else {
            // Without a trial both the trial benefit row and the end hint are hidden and the
            // button uses the plain label.
            this.benefitFreeTrialContainer.setVisibility(View.GONE);
            this.premiumTextTrialEndHint.setVisibility(View.GONE);
            upgradeBtn.setText(R.string.get_premium);
        }
        // Reveals the content now that the active offer texts are filled.
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips on the app's first run and when the DONT_ASK_AGAIN_UPGRADE preference is true. showing
     * is set before show so a second call in the meantime does nothing; any exception thrown by
     * show is swallowed.
     */
    public void showMaybe(final BaseActivity activity) {
        if (activity.getManager().isFirstRun()) {
            return;
        }

        final SharedPreferences preferences = getSharedPreferences(activity);

        if (!preferences.getBoolean("DONT_ASK_AGAIN_UPGRADE", false) && !showing) {
            try {
                showing = true;
                if (!isAdded()) {
                    show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
                }
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    /**
     * Shows without the first-run, preference and showing checks; only skips when already added.
     */
    public void show(final BaseActivity activity) {
        if (!isAdded()) {
            show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
        }
    }

    /**
     * Preferences file shared by the info dialogs, private to the app.
     */
    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }

    /**
     * Supplies the fullscreen dialog style used by the default onCreateDialog.
     */
    @Override
    public int getTheme() {
        return R.style.FullscreenAlertDialog;
    }

}
