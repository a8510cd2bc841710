/*
 * Wraps the subscription screen layout and keeps a direct, final reference to each of its child
 * views so callers can reach them without repeated lookups. Both inflate overloads load
 * R.layout.subscription_v2 and hand the resulting root to bind. bind looks up every child id in a
 * fixed order and builds the holder only when all of them are found. If any lookup comes back
 * null, bind throws a NullPointerException naming that id rather than returning a partly filled
 * object, so each instance is tied to exactly one complete view tree.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.lorriro.sketchatrack.R;

/**
 * Holds the view references for one subscription_v2 tree. The constructor is private, so every
 * instance comes from bind and has already passed its checks.
 */
public final class SubscriptionV2Binding implements ViewBinding {
  /**
   * The FrameLayout that bind was given, returned unchanged by getRoot so a caller can add it to a
   * parent or set it as content.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * All public fields below are non-null once bind returns. Each points at the descendant view
   * whose id matches the field, and bind resolves them in the same order they are declared here.
   */
  @NonNull
  public final TextView benefitsTitle;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView premium;

  @NonNull
  public final MaterialCardView premiumAnnualContainer;

  @NonNull
  public final TextView premiumAnnualOffer;

  @NonNull
  public final TextView premiumAnnualOfferHead;

  @NonNull
  public final TextView premiumBenefitFreeTrial;

  @NonNull
  public final LinearLayoutCompat premiumBenefitFreeTrialContainer;

  @NonNull
  public final TextView premiumBenefitOfflineMaps;

  @NonNull
  public final LinearLayoutCompat premiumBenefitOfflineMapsContainer;

  @NonNull
  public final TextView premiumCostsAfterTrial;

  @NonNull
  public final TextView premiumFreePrice;

  @NonNull
  public final TextView premiumFreeTrial;

  @NonNull
  public final TextView premiumFreeTrialDays;

  @NonNull
  public final TextView premiumIntro;

  @NonNull
  public final CircularProgressIndicator premiumLoadingIndicator;

  @NonNull
  public final LinearLayoutCompat premiumMultiOffer;

  @NonNull
  public final TextView premiumNotificationDays;

  @NonNull
  public final MaterialCardView premiumOneMonthContainer;

  @NonNull
  public final TextView premiumOneMonthOffer;

  @NonNull
  public final TextView premiumOneMonthOfferHead;

  @NonNull
  public final LinearLayoutCompat premiumPlans;

  @NonNull
  public final TextView premiumSingleOffer;

  @NonNull
  public final TextView premiumTrialEndHint;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button showAllPlansBtn;

  @NonNull
  public final Button upgradeBtn;

  /**
   * Only stores the references it is given and does no lookup or validation of its own, which is
   * why it must stay private behind bind.
   */
  private SubscriptionV2Binding(@NonNull FrameLayout rootView, @NonNull TextView benefitsTitle,
      @NonNull Button closeBtn, @NonNull ImageView headerImage, @NonNull TextView premium,
      @NonNull MaterialCardView premiumAnnualContainer, @NonNull TextView premiumAnnualOffer,
      @NonNull TextView premiumAnnualOfferHead, @NonNull TextView premiumBenefitFreeTrial,
      @NonNull LinearLayoutCompat premiumBenefitFreeTrialContainer,
      @NonNull TextView premiumBenefitOfflineMaps,
      @NonNull LinearLayoutCompat premiumBenefitOfflineMapsContainer,
      @NonNull TextView premiumCostsAfterTrial, @NonNull TextView premiumFreePrice,
      @NonNull TextView premiumFreeTrial, @NonNull TextView premiumFreeTrialDays,
      @NonNull TextView premiumIntro, @NonNull CircularProgressIndicator premiumLoadingIndicator,
      @NonNull LinearLayoutCompat premiumMultiOffer, @NonNull TextView premiumNotificationDays,
      @NonNull MaterialCardView premiumOneMonthContainer, @NonNull TextView premiumOneMonthOffer,
      @NonNull TextView premiumOneMonthOfferHead, @NonNull LinearLayoutCompat premiumPlans,
      @NonNull TextView premiumSingleOffer, @NonNull TextView premiumTrialEndHint,
      @NonNull ScrollView scrollView, @NonNull Button showAllPlansBtn, @NonNull Button upgradeBtn) {
    this.rootView = rootView;
    this.benefitsTitle = benefitsTitle;
    this.closeBtn = closeBtn;
    this.headerImage = headerImage;
    this.premium = premium;
    this.premiumAnnualContainer = premiumAnnualContainer;
    this.premiumAnnualOffer = premiumAnnualOffer;
    this.premiumAnnualOfferHead = premiumAnnualOfferHead;
    this.premiumBenefitFreeTrial = premiumBenefitFreeTrial;
    this.premiumBenefitFreeTrialContainer = premiumBenefitFreeTrialContainer;
    this.premiumBenefitOfflineMaps = premiumBenefitOfflineMaps;
    this.premiumBenefitOfflineMapsContainer = premiumBenefitOfflineMapsContainer;
    this.premiumCostsAfterTrial = premiumCostsAfterTrial;
    this.premiumFreePrice = premiumFreePrice;
    this.premiumFreeTrial = premiumFreeTrial;
    this.premiumFreeTrialDays = premiumFreeTrialDays;
    this.premiumIntro = premiumIntro;
    this.premiumLoadingIndicator = premiumLoadingIndicator;
    this.premiumMultiOffer = premiumMultiOffer;
    this.premiumNotificationDays = premiumNotificationDays;
    this.premiumOneMonthContainer = premiumOneMonthContainer;
    this.premiumOneMonthOffer = premiumOneMonthOffer;
    this.premiumOneMonthOfferHead = premiumOneMonthOfferHead;
    this.premiumPlans = premiumPlans;
    this.premiumSingleOffer = premiumSingleOffer;
    this.premiumTrialEndHint = premiumTrialEndHint;
    this.scrollView = scrollView;
    this.showAllPlansBtn = showAllPlansBtn;
    this.upgradeBtn = upgradeBtn;
  }

  /**
   * Uses a covariant return of FrameLayout instead of View, so callers get the concrete root type
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so LayoutInflater has no container to build layout params from, and the
   * root's layout_ attributes are not applied until the view is added somewhere.
   */
  @NonNull
  public static SubscriptionV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, supplies layout params. attachToParent decides whether the new view is
   * also added to it, so a true flag requires a non-null parent.
   */
  @NonNull
  public static SubscriptionV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here on purpose: with true, LayoutInflater would return parent
    // instead of the new view, and bind would then search and cast the wrong root.
    View root = inflater.inflate(R.layout.subscription_v2, parent, false);
    if (attachToParent) {
      // The view is added only after inflation, so it is attached already carrying the layout
      // params generated from parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated subscription_v2 root, not only one from inflate. Each
   * ViewBindings.findChildViewById call searches below rootView for one id. The first null result
   * breaks out of the labeled block while id still holds that id. Example: if premium_free_price
   * is absent, the checks from benefitsTitle through premium_costs_after_trial pass, id becomes
   * R.id.premium_free_price, the lookup returns null, control jumps past the block, and the
   * exception names that resource. The root itself must be a FrameLayout, or the cast in the
   * return throws ClassCastException.
   */
  @NonNull
  public static SubscriptionV2Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id to report it below.
    int id;
    // A labeled block lets every failed check reach the single error path with one break instead
    // of nesting an if for each view. Falling through to the end of the block only happens when
    // every lookup succeeded, and that path ends in a return.
    missingId: {
      id = R.id.benefitsTitle;
      TextView benefitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (benefitsTitle == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.premium;
      TextView premium = ViewBindings.findChildViewById(rootView, id);
      if (premium == null) {
        break missingId;
      }

      id = R.id.premium_annual_container;
      MaterialCardView premiumAnnualContainer = ViewBindings.findChildViewById(rootView, id);
      if (premiumAnnualContainer == null) {
        break missingId;
      }

      id = R.id.premium_annual_offer;
      TextView premiumAnnualOffer = ViewBindings.findChildViewById(rootView, id);
      if (premiumAnnualOffer == null) {
        break missingId;
      }

      id = R.id.premium_annual_offer_head;
      TextView premiumAnnualOfferHead = ViewBindings.findChildViewById(rootView, id);
      if (premiumAnnualOfferHead == null) {
        break missingId;
      }

      id = R.id.premium_benefit_free_trial;
      TextView premiumBenefitFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (premiumBenefitFreeTrial == null) {
        break missingId;
      }

      id = R.id.premium_benefit_free_trial_container;
      LinearLayoutCompat premiumBenefitFreeTrialContainer = ViewBindings.findChildViewById(rootView, id);
      if (premiumBenefitFreeTrialContainer == null) {
        break missingId;
      }

      id = R.id.premium_benefit_offline_maps;
      TextView premiumBenefitOfflineMaps = ViewBindings.findChildViewById(rootView, id);
      if (premiumBenefitOfflineMaps == null) {
        break missingId;
      }

      id = R.id.premium_benefit_offline_maps_container;
      LinearLayoutCompat premiumBenefitOfflineMapsContainer = ViewBindings.findChildViewById(rootView, id);
      if (premiumBenefitOfflineMapsContainer == null) {
        break missingId;
      }

      id = R.id.premium_costs_after_trial;
      TextView premiumCostsAfterTrial = ViewBindings.findChildViewById(rootView, id);
      if (premiumCostsAfterTrial == null) {
        break missingId;
      }

      id = R.id.premium_free_price;
      TextView premiumFreePrice = ViewBindings.findChildViewById(rootView, id);
      if (premiumFreePrice == null) {
        break missingId;
      }

      id = R.id.premium_free_trial;
      TextView premiumFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (premiumFreeTrial == null) {
        break missingId;
      }

      id = R.id.premium_free_trial_days;
      TextView premiumFreeTrialDays = ViewBindings.findChildViewById(rootView, id);
      if (premiumFreeTrialDays == null) {
        break missingId;
      }

      id = R.id.premium_intro;
      TextView premiumIntro = ViewBindings.findChildViewById(rootView, id);
      if (premiumIntro == null) {
        break missingId;
      }

      id = R.id.premium_loading_indicator;
      CircularProgressIndicator premiumLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (premiumLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.premium_multi_offer;
      LinearLayoutCompat premiumMultiOffer = ViewBindings.findChildViewById(rootView, id);
      if (premiumMultiOffer == null) {
        break missingId;
      }

      id = R.id.premium_notification_days;
      TextView premiumNotificationDays = ViewBindings.findChildViewById(rootView, id);
      if (premiumNotificationDays == null) {
        break missingId;
      }

      id = R.id.premium_one_month_container;
      MaterialCardView premiumOneMonthContainer = ViewBindings.findChildViewById(rootView, id);
      if (premiumOneMonthContainer == null) {
        break missingId;
      }

      id = R.id.premium_one_month_offer;
      TextView premiumOneMonthOffer = ViewBindings.findChildViewById(rootView, id);
      if (premiumOneMonthOffer == null) {
        break missingId;
      }

      id = R.id.premium_one_month_offer_head;
      TextView premiumOneMonthOfferHead = ViewBindings.findChildViewById(rootView, id);
      if (premiumOneMonthOfferHead == null) {
        break missingId;
      }

      id = R.id.premium_plans;
      LinearLayoutCompat premiumPlans = ViewBindings.findChildViewById(rootView, id);
      if (premiumPlans == null) {
        break missingId;
      }

      id = R.id.premium_single_offer;
      TextView premiumSingleOffer = ViewBindings.findChildViewById(rootView, id);
      if (premiumSingleOffer == null) {
        break missingId;
      }

      id = R.id.premium_trial_end_hint;
      TextView premiumTrialEndHint = ViewBindings.findChildViewById(rootView, id);
      if (premiumTrialEndHint == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.showAllPlansBtn;
      Button showAllPlansBtn = ViewBindings.findChildViewById(rootView, id);
      if (showAllPlansBtn == null) {
        break missingId;
      }

      id = R.id.upgradeBtn;
      Button upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      // Every local passed here is non-null, because each null case already broke out above. The
      // argument order must match the constructor's parameter order exactly, since many parameters
      // share the TextView or Button type and a swap would still compile.
      return new SubscriptionV2Binding((FrameLayout) rootView, benefitsTitle, closeBtn, headerImage,
          premium, premiumAnnualContainer, premiumAnnualOffer, premiumAnnualOfferHead,
          premiumBenefitFreeTrial, premiumBenefitFreeTrialContainer, premiumBenefitOfflineMaps,
          premiumBenefitOfflineMapsContainer, premiumCostsAfterTrial, premiumFreePrice,
          premiumFreeTrial, premiumFreeTrialDays, premiumIntro, premiumLoadingIndicator,
          premiumMultiOffer, premiumNotificationDays, premiumOneMonthContainer,
          premiumOneMonthOffer, premiumOneMonthOfferHead, premiumPlans, premiumSingleOffer,
          premiumTrialEndHint, scrollView, showAllPlansBtn, upgradeBtn);
    }
    // Reachable only through a break, so id is always the id of the first view that was not found.
    // getResourceName turns the numeric id into the package:type/entry form, so the message ends
    // with something like id/upgradeBtn.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers rely on every field being non-null, as the
    // annotations state.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
