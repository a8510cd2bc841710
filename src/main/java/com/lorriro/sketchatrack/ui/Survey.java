/*
 * Decides whether the menu screen offers a survey, and drives its button, popup dialog and reveal
 * animation. The survey is visible only when the remote config survey flag is on, no completion is
 * stored in the "INFO_DIALOGS" preferences, and the install is older than two weeks. The
 * constructor uses this check to open the dialog automatically, and init uses it to show or hide
 * the survey container after binding the views. The automatic popup happens at most once, guarded
 * by a preference flag, while the button opens the dialog on every tap. openSelector and
 * closeSelector animate popupContainer and share isOpen so that repeated calls in the same
 * direction do nothing.
 */
package com.lorriro.sketchatrack.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.ui.dialogs.SurveyDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

public class Survey {

    /**
     * Becomes true only when an open animation finishes, and false only when a close animation
     * finishes; calls made while an animation runs still see the old value.
     */
    private boolean isOpen = false;
    private Button surveyBtn;
    private View surveyContainer;
    private View popupContainer;
    private MenuActivity activity;

    private boolean debug = false;
    /**
     * Computed in int arithmetic: 1000*60*60*24*14 = 1,209,600,000 ms, which fits below
     * Integer.MAX_VALUE before widening to long.
     */
    private long MIN_INSTALL_DURATION = 1000 * 60 * 60 * 24 * 14; // 2 weeks
    private long DEBUG_MIN_INSTALL_DURATION = 1000 * 60 * 2;

    public Survey(MenuActivity activity, boolean showedNewsDialog) {
        this.activity = activity;
        Utils.log(Utils.LOG_TAG, "--------- showedNewsDialog: " + showedNewsDialog);

        // The automatic popup is skipped whenever the news dialog was shown, so the two dialogs
        // never open together from here.
        if (isSurveyVisibleToUser() && !showedNewsDialog) {
            showPopupMaybe();
        }
    }

    /**
     * Must run before show, hide or the selector animations, because it assigns surveyContainer
     * and surveyBtn, which they dereference.
     */
    public void init(View view) {
        surveyContainer = view.findViewById(R.id.survey_container);
        surveyBtn = (Button) view.findViewById(R.id.surveyBtn);
        surveyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        if (isSurveyVisibleToUser()) {
            show();
        } else {
            hide();
        }
    }

    /**
     * All three conditions must hold, and the age test is strict: an install age of exactly
     * 1,209,600,000 ms still returns false.
     */
    private boolean isSurveyVisibleToUser() {
        boolean showSurvey = activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SHOW_SURVEY);

        if (showSurvey) {
            if (isSurveyCompleted())
                return false;

            long installDuration = Utils.getInstallDuration(activity);
            long minimumDuration = MIN_INSTALL_DURATION;
            Utils.log(Utils.LOG_TAG, "installDuration = " + installDuration + " vs " + minimumDuration);

            if (installDuration > minimumDuration) {
                return true;
            }
        }

        return false;
    }

    private boolean isSurveyCompleted() {
        return getSharedPreferences().getBoolean("SURVEY_1_COMPLETED", false);
    }

    public void setCompleted() {
        Utils.log(Utils.LOG_TAG, "survey completed");
        activity.getManager().getFirAnalytics().logEvent("surveyCompleted", activity);
        // apply writes to disk asynchronously but updates the in-memory value at once, so an
        // immediate isSurveyCompleted already sees true.
        getSharedPreferences().edit().putBoolean("SURVEY_1_COMPLETED", true).apply();
    }

    private void showPopup() {
        SurveyDialogFragment dialog = SurveyDialogFragment.newInstance();
        dialog.show(activity);
        activity.getManager().getFirAnalytics().logEvent("surveyShowPopup", activity);
    }

    private void showPopupMaybe() {
        // On first run nothing is stored either, so a later launch can still show the popup
        // automatically.
        if (activity.getManager().isFirstRun()) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences();
        // Set only by the automatic path below; the button's showPopup never reads or writes it.
        boolean dontShowAgain = sharedPreferences.getBoolean("DONT_ASK_AGAIN_SURVEY", false);

        if (dontShowAgain) {
            return;
        }

        // the popup is only shown automatically once
        sharedPreferences.edit().putBoolean("DONT_ASK_AGAIN_SURVEY", true).apply();
        showPopup();
    }

    public void openSelector() {
        if (isOpen) {
            return;
        }

        // Centres the circle on the survey button's middle, measured from the popup's top-right
        // corner, and grows it from half the button width to the popup's diagonal. For example, a
        // 300×400 popup with a 100×60 button centres at (250, 30) and ends at radius 500.
        Animator animator = ViewAnimationUtils.createCircularReveal(popupContainer,
                popupContainer.getWidth() - surveyBtn.getWidth() / 2,
                surveyBtn.getHeight() / 2,
                surveyBtn.getWidth() / 2.0F,
                (float) Math.sqrt(Math.pow(popupContainer.getWidth(), 2)
                        + Math.pow(popupContainer.getHeight(), 2)));
        animator.setDuration(2000).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the popup and hides the button as soon as the reveal begins, so the
                // growing circle replaces the button.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupContainer.setVisibility(View.VISIBLE);
                        surveyBtn.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override public void onAnimationEnd(Animator animation) {
                isOpen = true;
            }

            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });

        animator.start();
    }

    public void closeSelector() {
        if (!isOpen) {
            return;
        }

        // Uses the same centre as openSelector with the radii swapped, shrinking from the diagonal
        // back to half the button width in 200 ms instead of 2000 ms.
        Animator animator = ViewAnimationUtils.createCircularReveal(popupContainer,
                popupContainer.getWidth() - surveyBtn.getWidth() / 2,
                surveyBtn.getHeight() / 2,
                (float) Math.sqrt(Math.pow(popupContainer.getWidth(), 2)
                        + Math.pow(popupContainer.getHeight(), 2)), surveyBtn.getWidth() / 2.0F);
        animator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are swapped only after the shrink completes; hiding the popup
                        // earlier would cut the animation off.
                        popupContainer.setVisibility(View.GONE);
                        surveyBtn.setVisibility(View.VISIBLE);
                    }
                });

                isOpen = false;
            }

            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
            @Override public void onAnimationStart(Animator animation) {}
        });

        animator.start();
    }

    public void hide() {
        surveyContainer.setVisibility(View.GONE);
    }

    public void show() {
        surveyContainer.setVisibility(View.VISIBLE);
    }

    private SharedPreferences getSharedPreferences() {
        return activity.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }
}
