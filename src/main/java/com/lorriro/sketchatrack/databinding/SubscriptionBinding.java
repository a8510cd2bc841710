/*
 * Wraps an inflated subscription layout, rooted in a FrameLayout, with typed references to 22
 * descendant views: texts, buttons, an image, cards, containers and a progress indicator. inflate
 * reads R.layout.subscription and hands the root to bind. bind looks up each view by id in a fixed
 * order, stops at the first one that is absent and throws with its resource name. A constructed
 * instance therefore holds all 22 views non-null in final fields, so one binding refers to exactly
 * one view tree for its whole life.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.lorriro.sketchatrack.R;

public final class SubscriptionBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed as FrameLayout because bind casts the view it is given to that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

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

  /**
   * Field names are the camel-case form of their layout ids, so
   * premium_benefit_free_trial_container is read into premiumBenefitFreeTrialContainer.
   */
  @NonNull
  public final LinearLayoutCompat premiumBenefitFreeTrialContainer;

  @NonNull
  public final TextView premiumBenefitOfflineMaps;

  @NonNull
  public final LinearLayoutCompat premiumBenefitOfflineMapsContainer;

  @NonNull
  public final TextView premiumIntro;

  @NonNull
  public final CircularProgressIndicator premiumLoadingIndicator;

  @NonNull
  public final LinearLayoutCompat premiumMultiOffer;

  @NonNull
  public final MaterialCardView premiumOneMonthContainer;

  @NonNull
  public final TextView premiumOneMonthOffer;

  @NonNull
  public final TextView premiumOneMonthOfferHead;

  @NonNull
  public final TextView premiumSingleOffer;

  @NonNull
  public final TextView premiumTrialEndHint;

  @NonNull
  public final Button upgradeBtn;

  @NonNull
  public final Button upgradeByAdBtn;

  @NonNull
  public final LinearLayoutCompat upgradeByAdContainer;

  /**
   * Private, so instances only come from bind once every lookup has succeeded; arguments follow
   * the field order.
   */
  private SubscriptionBinding(@NonNull FrameLayout rootView, @NonNull TextView benefitsTitle,
      @NonNull Button closeBtn, @NonNull ImageView headerImage, @NonNull TextView premium,
      @NonNull MaterialCardView premiumAnnualContainer, @NonNull TextView premiumAnnualOffer,
      @NonNull TextView premiumAnnualOfferHead, @NonNull TextView premiumBenefitFreeTrial,
      @NonNull LinearLayoutCompat premiumBenefitFreeTrialContainer,
      @NonNull TextView premiumBenefitOfflineMaps,
      @NonNull LinearLayoutCompat premiumBenefitOfflineMapsContainer,
      @NonNull TextView premiumIntro,
      @NonNull CircularProgressIndicator premiumLoadingIndicator,
      @NonNull LinearLayoutCompat premiumMultiOffer,
      @NonNull MaterialCardView premiumOneMonthContainer, @NonNull TextView premiumOneMonthOffer,
      @NonNull TextView premiumOneMonthOfferHead, @NonNull TextView premiumSingleOffer,
      @NonNull TextView premiumTrialEndHint, @NonNull Button upgradeBtn,
      @NonNull Button upgradeByAdBtn, @NonNull LinearLayoutCompat upgradeByAdContainer) {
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
    this.premiumIntro = premiumIntro;
    this.premiumLoadingIndicator = premiumLoadingIndicator;
    this.premiumMultiOffer = premiumMultiOffer;
    this.premiumOneMonthContainer = premiumOneMonthContainer;
    this.premiumOneMonthOffer = premiumOneMonthOffer;
    this.premiumOneMonthOfferHead = premiumOneMonthOfferHead;
    this.premiumSingleOffer = premiumSingleOffer;
    this.premiumTrialEndHint = premiumTrialEndHint;
    this.upgradeBtn = upgradeBtn;
    this.upgradeByAdBtn = upgradeByAdBtn;
    this.upgradeByAdContainer = upgradeByAdContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout reference that bind received.
    return rootView;
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes get no parent to build params from and the view
    // is attached nowhere; the caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; parent only supplies layout params, and attaching is
    // left to the addView below, which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.subscription, parent, false);
    if (attachToParent) {
      // addView appends root as the last child of parent, keeping the params the inflater built
      // from parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block by break skips the constructor and falls through to the exception, with
    // id holding the id of the lookup that failed.
    missingId: {
      // Lookups run from benefitsTitle to upgradeByAdContainer; if closeBtn and upgradeBtn were
      // both absent, the block stops at closeBtn, so the message names only that first one.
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

      // Each lookup searches from rootView, not from an enclosing container, so a view such as
      // premium_annual_offer is found wherever it sits below the root.
      id = R.id.premium_annual_container;
      // The result is cast to the declared type on assignment, so a view with this id but another
      // class throws ClassCastException instead of reaching the break.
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

      // bind requires both premium_multi_offer and premium_single_offer to exist; nothing here
      // shows or hides either one.
      id = R.id.premium_multi_offer;
      LinearLayoutCompat premiumMultiOffer = ViewBindings.findChildViewById(rootView, id);
      if (premiumMultiOffer == null) {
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

      id = R.id.upgradeBtn;
      Button upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      id = R.id.upgradeByAdBtn;
      Button upgradeByAdBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeByAdBtn == null) {
        break missingId;
      }

      // Last lookup; if only this one fails, the 21 views already found are dropped and the
      // exception names upgradeByAdContainer.
      id = R.id.upgradeByAdContainer;
      LinearLayoutCompat upgradeByAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (upgradeByAdContainer == null) {
        break missingId;
      }

      // Reached only when all 22 lookups returned non-null; the root cast throws
      // ClassCastException if the given view is not a FrameLayout.
      return new SubscriptionBinding((FrameLayout) rootView, benefitsTitle, closeBtn, headerImage,
          premium, premiumAnnualContainer, premiumAnnualOffer, premiumAnnualOfferHead,
          premiumBenefitFreeTrial, premiumBenefitFreeTrialContainer, premiumBenefitOfflineMaps,
          premiumBenefitOfflineMapsContainer, premiumIntro, premiumLoadingIndicator,
          premiumMultiOffer, premiumOneMonthContainer, premiumOneMonthOffer,
          premiumOneMonthOfferHead, premiumSingleOffer, premiumTrialEndHint, upgradeBtn,
          upgradeByAdBtn, upgradeByAdContainer);
    }
    // getResourceName returns "package:type/entry", for example
    // "com.lorriro.sketchatrack:id/upgradeBtn" when the last button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout mismatch therefore surfaces as NullPointerException, not as an inflation error, so
    // any handler must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
