/*
 * Wraps an inflated subscription_specialoffer layout, rooted in a FrameLayout, with typed
 * references to seven views. Every id it reads is also read by SubscriptionBinding, under the same
 * field names. As there, inflate reads the layout and passes its root to bind, and bind fills
 * every field or throws naming the first missing id, so an instance never holds a null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class SubscriptionSpecialofferBinding implements ViewBinding {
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
  public final TextView premiumIntro;

  @NonNull
  public final TextView premiumTrialEndHint;

  @NonNull
  public final Button upgradeBtn;

  /**
   * Private; bind is the only caller, and only after all seven lookups have found a view.
   */
  private SubscriptionSpecialofferBinding(@NonNull FrameLayout rootView,
      @NonNull TextView benefitsTitle, @NonNull Button closeBtn, @NonNull ImageView headerImage,
      @NonNull TextView premium, @NonNull TextView premiumIntro,
      @NonNull TextView premiumTrialEndHint, @NonNull Button upgradeBtn) {
    this.rootView = rootView;
    this.benefitsTitle = benefitsTitle;
    this.closeBtn = closeBtn;
    this.headerImage = headerImage;
    this.premium = premium;
    this.premiumIntro = premiumIntro;
    this.premiumTrialEndHint = premiumTrialEndHint;
    this.upgradeBtn = upgradeBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionSpecialofferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionSpecialofferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below rather than by the inflater, and requires
    // parent to be non-null when true.
    View root = inflater.inflate(R.layout.subscription_specialoffer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionSpecialofferBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup so that, on break, it identifies the failing view; a
    // layout lacking premium_intro stops at the fifth lookup, and the last two are never tried.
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

      id = R.id.premium_intro;
      TextView premiumIntro = ViewBindings.findChildViewById(rootView, id);
      if (premiumIntro == null) {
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

      // The FrameLayout cast throws ClassCastException if bind is given a root of another type,
      // even though all lookups have already passed.
      return new SubscriptionSpecialofferBinding((FrameLayout) rootView, benefitsTitle, closeBtn,
          headerImage, premium, premiumIntro, premiumTrialEndHint, upgradeBtn);
    }
    // Produces a name such as "com.lorriro.sketchatrack:id/closeBtn" for the exception
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so handlers for a wrong layout must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
