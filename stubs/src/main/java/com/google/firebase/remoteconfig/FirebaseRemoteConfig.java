// Stand-in for Firebase Remote Config (not served here): serves the defaults the app sets; there
// is no server, so fetchAndActivate completes at once and activates nothing new (only tests may
// activate values, setActivatedValuesForTesting). Values are kept
// as strings and read back with the getter's type, as the real config does.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> activatedForTesting = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * No fetched values exist, so nothing changes: the result is false ("no new values activated").
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * Test-only hook, never called from the app: values as if fetched from the server and
     * activated; like fetched values they win over the defaults. They live in this instance only.
     */
    public synchronized void setActivatedValuesForTesting(Map<String, Object> activated) {
        for (Map.Entry<String, Object> entry : activated.entrySet()) {
            activatedForTesting.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    private String value(String key) {
        return activatedForTesting.containsKey(key) ? activatedForTesting.get(key) : values.get(key);
    }

    public synchronized boolean getBoolean(String key) {
        String value = value(key);
        if (value == null) {
            return false;
        }
        value = value.toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y")
                || value.equals("on");
    }

    public synchronized String getString(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
