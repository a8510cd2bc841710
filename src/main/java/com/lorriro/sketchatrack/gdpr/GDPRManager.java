package com.lorriro.sketchatrack.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Asks a free user for the consent to personalised ads once and keeps the answer. Later starts
 * report the stored answer without asking, unless the status is reset, which asks again.
 */
public class GDPRManager {

    public interface GdprListener {
        void onGdprOk();

        void onGdprNotOk();

        void onGdprInternetError();
    }

    private Activity activity;
    private GdprListener listener;
    private boolean resetStatus;
    private AlertDialog dialog;

    public GDPRManager(Activity activity, GdprListener listener, boolean resetStatus) {
        this.activity = activity;
        this.listener = listener;
        this.resetStatus = resetStatus;
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences(GdprConsentLauncher.PREFS, Context.MODE_PRIVATE);

        if (resetStatus) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "GDPRManager: reset consent status");
            prefs.edit().remove(GdprConsentLauncher.KEY_CAN_SHOW_ADS).apply();
            resetStatus = false;
        }

        boolean paid = activity.getSharedPreferences(Manager.PAID_PREFS, Context.MODE_PRIVATE).getBoolean(Manager.PAID_PREFS_KEY, false);
        if (paid) {
            // no ads, nothing to consent to (the settings screen hides the consent button too)
            listener.onGdprOk();
        } else if (prefs.contains(GdprConsentLauncher.KEY_CAN_SHOW_ADS)) {
            // answered before
            if (prefs.getBoolean(GdprConsentLauncher.KEY_CAN_SHOW_ADS, false)) {
                listener.onGdprOk();
            } else {
                listener.onGdprNotOk();
            }
        } else {
            dialog = new GdprConsentLauncher(activity).launchConsentDialog(listener);
        }
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
