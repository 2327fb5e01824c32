// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig. A plain service
// stand-in: there is no Remote Config backend, so a fetch fails and no values are served.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Set;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** What the config knows about itself: its settings. */
    public Info getInfo() {
        return new Info(settings);
    }

    /** No backend answers: the task fails. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IllegalStateException("no Remote Config backend"));
    }

    /** Nothing is ever fetched, so activating changes nothing. */
    public boolean activateFetched() {
        return false;
    }

    /** No values are served: no key matches. */
    public Set<String> getKeysByPrefix(String prefix) {
        return Collections.emptySet();
    }

    /** No values are served: the default "" for every key. */
    public String getString(String key) {
        return "";
    }

    public static class Info {
        private final FirebaseRemoteConfigSettings configSettings;

        Info(FirebaseRemoteConfigSettings configSettings) {
            this.configSettings = configSettings;
        }

        public FirebaseRemoteConfigSettings getConfigSettings() {
            return configSettings;
        }
    }
}
