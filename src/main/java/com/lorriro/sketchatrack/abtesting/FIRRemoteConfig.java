/*
 * Wraps Firebase Remote Config for feature flags and experiment values. The listener constructor
 * fills `defaults`, then runs an async chain: fetch settings, then the defaults map, then
 * `fetchAndActivate`. When that fetch attempt ends, whether it succeeded or failed,
 * `finishedFetch` is set and the listener is called. The typed getters read from the shared
 * Firebase instance on every call. Before activation they return the registered defaults, and
 * afterwards the activated remote values.
 */
package com.lorriro.sketchatrack.abtesting;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FIRRemoteConfig {
    /**
     * Each constant is a remote parameter key. The same string is the key in `defaults` and the
     * argument callers pass to the getters, so renaming one changes which remote value is read.
     */
    public static String PARAM_SPECIAL_OFFER_ENABLED = "special_offer_enabled";
    public static String PARAM_SPECIAL_OFFER_REQUIRED_DRAW = "special_offer_required_draw";
    public static String PARAM_SPECIAL_OFFER_REQUIRED_RUNS = "special_offer_required_runs";
    public static String PARAM_SPECIAL_OFFER_START_DELAY_DAYS = "special_offer_start_delay_days";
    public static String PARAM_SPECIAL_OFFER_REQUIRED_DISPLAYED_PREMIUM_DIALOG = "special_offer_required_displayed_premium_dialog";
    public static String PARAM_TRIAL_INFO_IF_NOT_CANCELED_ENABLED = "trial_info_if_not_canceled_enabled";

    public static String PARAM_PREMIUM_SHOW_ONE_MONTH_PERIOD = "premium_show_one_month_period";
    public static String PARAM_PREMIUM_PRICING_VARIANT = "premium_pricing_variant";
    public static String PARAM_PREMIUM_USE_REDEEM_WORDING = "premium_use_redeem_wording";
    public static String PARAM_PREMIUM_FREE_TRIAL_FOCUSED = "premium_free_trial_focused";
    public static String PARAM_PREMIUM_INITIAL_ACTIVE_OFFER = "premium_initial_active_offer";
    public static String PARAM_PREMIUM_STAY_ON_PREMIUM_SCREEN = "premium_stay_on_premium_screen";
    public static String PARAM_PREMIUM_SHOW_MONTHLY_PRICE = "premium_show_monthly_price";

    public static String PARAM_SHOW_ADS = "showAds";
    public static String PARAM_SHOW_INTERSTITIAL_ADS = "showInterstitialAds";
    public static String PARAM_INTERSTITIAL_ADS_FREQUENCY = "interstitialAdsFrequency";
    public static String PARAM_INTERSTITIAL_ADS_TIME_INTERVAL = "interstitialAdsTimeInterval";
    public static String PARAM_REWARDED_AD_INTERVAL = "rewardedAdInterval";

    public static String PARAM_ENABLE_WAYPOINTS = "enableWaypoints";
    public static String PARAM_ENABLE_BALLOONS = "enableBalloons";

    public static String PARAM_START_WITH_MAP = "start_with_map";
    public static String PARAM_SHOW_INITIAL_HINT = "show_initial_hint";
    public static String PARAM_FEATURE_VOTING_URL = "feature_voting_url";
    public static String PARAM_SHOW_SURVEY = "show_survey";

    /**
     * Stays null with the no-arg constructor. `fetch` only runs from the listener constructor's
     * chain, so it is non-null whenever `fetch` calls it.
     */
    private FIRRemoteConfigFinishedListener listener;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Becomes true only after the fetch attempt completes, so it stays false for an instance built
     * with the no-arg constructor.
     */
    private boolean finishedFetch = false;
    /**
     * Filled by `initDefaults` before it is handed to `setDefaultsAsync`. Entries added later are
     * not registered with Firebase.
     */
    protected Map<String, Object> defaults = new HashMap<>();

    /**
     * Only obtains the shared instance: it registers no defaults, settings or fetch. Reads
     * therefore return whatever that shared instance already holds.
     */
    public FIRRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public FIRRemoteConfig(FIRRemoteConfigFinishedListener listener) {
        // Must run before the async chain starts, because the chain later passes `defaults` to
        // Firebase.
        this.initDefaults();
        this.listener = listener;
        this.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings;
        // Taken only when `isDeveloperMode` returns true. It logs the installation ID and token
        // and allows a server fetch on every call.
        if (this.isDeveloperMode()) {
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    Utils.log(Utils.LOG_TAG, "Firebase ID: " + task.getResult());
                }
            });

            // `false` asks for the cached token without forcing a refresh. The token is logged
            // only on success.
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(Task<InstallationTokenResult> task) {
                    if (task.isSuccessful()) {
                        Utils.log(Utils.LOG_TAG_SPECIAL, "Firebase A/B TOKEN: " + task.getResult().getToken());
                    }
                }
            });

            // A minimum interval of 0 makes every fetch go to the server instead of the cache.
            configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .setFetchTimeoutInSeconds(4)
                    .build();
        } else {
            // 12 hours is 43,200 seconds, so fetches within that time of the last successful one
            // are served from cache. Each fetch gives up after 4 seconds.
            configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                    .setFetchTimeoutInSeconds(4)
                    .build();
        }
        // The steps are chained so that defaults are registered after the settings, and the fetch
        // starts only once defaults are in place. Neither task's success is checked, so a failed
        // step still leads on to the next.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task task) {
                firebaseRemoteConfig.setDefaultsAsync(defaults).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        fetch();
                    }
                });
            }
        });
    }

    /**
     * Booleans, `Long`s, `Integer`s and `String`s are mixed here. Each value is read later through
     * the getter matching its intended type.
     */
    private void initDefaults() {
        this.defaults.put(PARAM_SPECIAL_OFFER_ENABLED, false);
        this.defaults.put(PARAM_SPECIAL_OFFER_REQUIRED_RUNS, 1L);
        this.defaults.put(PARAM_SPECIAL_OFFER_REQUIRED_DRAW, true);
        this.defaults.put(PARAM_SPECIAL_OFFER_REQUIRED_DISPLAYED_PREMIUM_DIALOG, true);
        this.defaults.put(PARAM_SPECIAL_OFFER_START_DELAY_DAYS, 1L);
        this.defaults.put(PARAM_TRIAL_INFO_IF_NOT_CANCELED_ENABLED, false);

        this.defaults.put(PARAM_PREMIUM_SHOW_MONTHLY_PRICE, true);
        this.defaults.put(PARAM_PREMIUM_SHOW_ONE_MONTH_PERIOD, true);
        this.defaults.put(PARAM_PREMIUM_PRICING_VARIANT, "v4");
        this.defaults.put(PARAM_PREMIUM_USE_REDEEM_WORDING, false);
        this.defaults.put(PARAM_PREMIUM_FREE_TRIAL_FOCUSED, false);
        this.defaults.put(PARAM_PREMIUM_INITIAL_ACTIVE_OFFER, "p1y");
        this.defaults.put(PARAM_PREMIUM_STAY_ON_PREMIUM_SCREEN, true);

        this.defaults.put(PARAM_SHOW_ADS, true);
        this.defaults.put(PARAM_SHOW_INTERSTITIAL_ADS, true);
        this.defaults.put(PARAM_INTERSTITIAL_ADS_FREQUENCY, 2);
        this.defaults.put(PARAM_INTERSTITIAL_ADS_TIME_INTERVAL, 60);
        this.defaults.put(PARAM_REWARDED_AD_INTERVAL, -1);

        this.defaults.put(PARAM_ENABLE_WAYPOINTS, true);
        this.defaults.put(PARAM_ENABLE_BALLOONS, true);

        this.defaults.put(PARAM_START_WITH_MAP, true);
        this.defaults.put(PARAM_SHOW_INITIAL_HINT, true);
        this.defaults.put(PARAM_FEATURE_VOTING_URL, "https://featurevoting.example");
        this.defaults.put(PARAM_SHOW_SURVEY, false);
    }

    /**
     * Only called at the end of the constructor's chain, so the settings and defaults have already
     * been applied.
     */
    private void fetch() {
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // `updated` is false when the fetched values were already active from
                            // an earlier call.
                            boolean updated = task.getResult();
                            Utils.log(Utils.LOG_TAG, "fetched and activated, updated: " + updated);
                        } else {
                            Utils.log(Utils.LOG_TAG, "fetch failed");
                        }
                        // Set and signalled on both success and failure. The callback means the
                        // attempt ended, not that new values arrived, and after a failure the
                        // getters keep returning the previously active values or the defaults.
                        finishedFetch = true;
                        listener.onRemoteConfigFinished();
                    }
                });
    }

    /**
     * All four getters pass straight through to Firebase, so a key missing from both the remote
     * config and `defaults` yields Firebase's static fallback value.
     */
    public boolean getBoolean(String key) {
        return firebaseRemoteConfig.getBoolean(key);
    }

    public String getString(String key) {
        return firebaseRemoteConfig.getString(key);
    }

    public long getLong(String key) {
        return firebaseRemoteConfig.getLong(key);
    }

    public double getDouble(String key) {
        return firebaseRemoteConfig.getDouble(key);
    }

    /**
     * Lets code that missed the listener callback check whether the first fetch attempt has ended.
     */
    public boolean hasFinishedFetch() {
        return finishedFetch;
    }

    /**
     * Returns false as written, which selects the 12-hour production fetch interval.
     */
    private boolean isDeveloperMode() {
        return false;
    }
}
