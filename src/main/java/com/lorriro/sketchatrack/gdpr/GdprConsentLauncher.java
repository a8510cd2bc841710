package com.lorriro.sketchatrack.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Shows the consent dialog and keeps the answer in the "gdpr" preferences, where the ads managers
 * read "canShowAds" and the settings screen reads "consentRequiredKey".
 */
public class GdprConsentLauncher {
    public static final String PREFS = "gdpr";
    public static final String KEY_CAN_SHOW_ADS = "canShowAds";
    public static final String KEY_CONSENT_REQUIRED = "consentRequiredKey";

    private Activity activity;

    public GdprConsentLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks again from the settings screen; the new answer replaces the stored one.
     */
    public void launchConsentDialog() {
        launchConsentDialog(null);
    }

    /**
     * The listener, when given, gets onGdprOk on consent and onGdprNotOk on refusal, after the
     * answer is stored.
     */
    AlertDialog launchConsentDialog(final GDPRManager.GdprListener listener) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(R.string.gdpr_consent_title);
        builder.setMessage(R.string.gdpr_consent_msg);
        // Only a button answers, so the dialog can't be left without a decision.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.gdpr_consent_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                storeConsent(true);
                if (listener != null) {
                    listener.onGdprOk();
                }
            }
        });

        builder.setNegativeButton(R.string.gdpr_consent_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                storeConsent(false);
                if (listener != null) {
                    listener.onGdprNotOk();
                }
            }
        });

        return builder.show();
    }

    private void storeConsent(boolean canShowAds) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "gdpr consent: " + canShowAds);
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_CAN_SHOW_ADS, canShowAds);
        editor.putBoolean(KEY_CONSENT_REQUIRED, true);
        editor.apply();
    }
}
