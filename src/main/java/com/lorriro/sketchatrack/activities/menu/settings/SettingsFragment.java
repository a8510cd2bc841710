/*
 * Shows the settings screen from the preferences XML and attaches behaviour to its entries by key:
 * sharing the app, managing subscriptions, feature voting, sending feedback by email and reopening
 * the GDPR consent dialog. All wiring happens in onCreateView, after onCreatePreferences has
 * already loaded the XML during onCreate. onCreateView first builds and initialises a
 * SettingsFragmentManager and asks the host to set up its in-app purchase manager, then attaches
 * the handlers. The handlers cast getActivity() to MenuActivity or BaseActivity, so the fragment
 * must be hosted by a MenuActivity. getManager returns null until onCreateView has run.
 */
package com.lorriro.sketchatrack.activities.menu.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.BaseFragmentInterface;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.gdpr.GdprConsentLauncher;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements
        BaseFragmentInterface {

    private SettingsFragmentManager manager;

    public SettingsFragment() {
        super();
        // Includes this fragment in the host's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState,
                                    String rootKey) {
        getActivity().setTitle(R.string.menu_settings);
        // Every key looked up with findPreference below must exist in this XML, otherwise
        // findPreference returns null and the chained call throws a NullPointerException.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public BaseUIController getUIController() {
        // This screen has no UI controller, so callers get null.
        return null;
    }

    @Override
    public Manager getManager() {
        return manager;
    }

    /**
     * Reads the target URL from the host manager's remote config and sets it as the preference's
     * intent, so a tap opens it in a viewer without needing a click listener.
     */
    private void initFeatureVoting() {
        String url = ((BaseActivity) getActivity()).getManager()
                .getAbConfig().getString(FIRRemoteConfig.PARAM_FEATURE_VOTING_URL);

        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        findPreference("featureVoting")
                .setIntent(browserIntent);
    }

    private void initManageSubscriptions() {
        Preference buttonManageSubscriptions = findPreference("manage_subscriptions");
        buttonManageSubscriptions.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // May be null when the purchase manager has no subscription purchase,
                        // which sends the tap to the general page below.
                        Purchase purchase = ((MenuActivity) getActivity())
                                .getInAppPurchaseManager().getSubscriptionPurchase();
                        if (purchase != null && manager.isPaidVersion()) {
                            // Deep-links to the purchase's first product, e.g. product "p1" in
                            // package "a.b" gives ...?sku=p1&package=a.b.
                            String url = String.format(
                                    "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                    purchase.getProducts().get(0),
                                    getActivity().getPackageName());
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            startActivity(browserIntent);

                            return true;
                        }
                        // Subscription not found (active). Open the subscription
                        // page in general.
                        Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        String url = "https://play.google.com/store/account/subscriptions";
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);

                        return true;
                    }
                });
    }

    /**
     * Opens a mailto URI with a preset subject in any app that handles it; if none exists, shows a
     * toast instead.
     */
    private void initFeedback() {
        findPreference("feedback").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            Uri uri = Uri.parse("mailto:contact@mail.example?"
                                    + "subject=TouchTrails: User feedback");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(),
                                    "There are no email applications installed.",
                                    Toast.LENGTH_SHORT).show();

                            // Returning false reports the click as not handled.
                            return false;
                        }
                    }
                });
    }

    private void initGdprSettings() {
        Preference buttonGdprSettings = findPreference("gdpr_settings");

        // Only show, if consent is required and the user has not paid.
        SharedPreferences prefs = getActivity().getSharedPreferences("gdpr", Context.MODE_PRIVATE);
        // Defaults to true, so when no consent result has been stored yet the entry stays visible
        // for unpaid users.
        boolean consentRequired = prefs.getBoolean("consentRequiredKey", true);
        if (!consentRequired || ((MenuActivity) getActivity()).getManager().isPaidVersion()) {
            // Only hidden; the click listener below is still attached.
            buttonGdprSettings.setVisible(false);
        }

        buttonGdprSettings.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // A new launcher is built on each tap, bound to the current activity.
                        GdprConsentLauncher gdpr = new GdprConsentLauncher(getActivity());
                        gdpr.launchConsentDialog();
                        return true;
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The manager exists only from this point, which is why getManager is null before
        // onCreateView.
        manager = new SettingsFragmentManager((BaseActivity) getActivity());
        manager.init();

        ((MenuActivity) getActivity()).initIAPManager();

        findPreference("shareApp").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String title = Utils.getStringFromResource(R.string.share_app_title, getActivity());
                        String body = Utils.getStringFromResource(R.string.share_app_msg, getActivity());
                        // Sends the localised share title and message through Utils.send with an
                        // empty third argument.
                        Utils.send(title, body, "", getActivity());
                        return true;
                    }
                });


        initManageSubscriptions();

        initFeatureVoting();

        initFeedback();

        initGdprSettings();

        // The superclass builds the list view that displays the preferences loaded in
        // onCreatePreferences.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
