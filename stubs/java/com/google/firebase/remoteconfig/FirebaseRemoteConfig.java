// Stand-in for Firebase Remote Config. The console's values come from the system property
// batak.remoteConfig ("key=value,key=value"), read at each fetch; an unknown key reads 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Long> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Map<String, Long> fetched = new HashMap<>();
        for (String pair : System.getProperty("batak.remoteConfig", "").split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    fetched.put(pair.substring(0, equals).trim(), Long.parseLong(pair.substring(equals + 1).trim()));
                } catch (NumberFormatException e) {
                    // Not a number: getLong gives the default 0, as Firebase does.
                }
            }
        }
        synchronized (values) {
            values.clear();
            values.putAll(fetched);
        }
        return new Task<>(true);
    }

    public long getLong(String key) {
        synchronized (values) {
            return values.getOrDefault(key, 0L);
        }
    }
}
