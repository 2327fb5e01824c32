/*
 * Keeps an in-memory map of string config values fetched from a remote config service, saves each
 * fetched file under the account's config_file directory, and replays the saved files on demand.
 * fetchConfigFile runs ConfigFetchTask on the io scheduler. On success ConfigSuccessListener
 * applies the JSON and saves it. On failure the callback applies the saved copy instead.
 * applyConfig stores plain keys, and for NameSpace_ keys it fetches the named file, so a refresh
 * that starts at the "application" file can chain into further files. getValue parses a stored
 * string into the type of the caller's default, and listeners are told after a batch stores any
 * value.
 */
package app.config2;

import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BootstrapConfig;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;

import io.reactivex.Single;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.functions.Consumer;

import logging2.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import schedulers.RxSchedulers;

import buildinfo.BuildInfo;

public class ConfigManager {

    static final Logger2 logger = Logger2.forClass(ConfigManager.class);

    /**
     * Read once, when the class loads; it forms the reviewVersion_ key.
     */
    public static final String channel = BuildInfo.from(Evernote.getInstance()).getChannel();

    interface ConfigCallback {
        void onComplete();
    }

    private final Gson gson = new Gson();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ConfigManager instance;
    /**
     * Concurrent because io threads write it while callers read it through getValue.
     */
    private final ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<>();
    /**
     * Names of the files that loadJsonFromFile has already read, guarded by this; each name is
     * read at most once until resetUpdateState clears the set.
     */
    private final java.util.Set<String> loadedFiles = new HashSet<>();
    private final List<ConfigListener> listeners = new ArrayList<>();
    /**
     * Time of the last refresh call in this process; it stays 0 until the first call, and
     * refreshIfStale waits for that.
     */
    private static long lastFetchTime = 0L;

    private ConfigManager() {
    }

    /**
     * Unless isForced, skips the fetch while the time since the stored last_request_time is within
     * the interval: config_request_interval hours (24 by default, so 86,400,000 ms) passed through
     * BackgroundUpdater.getUpdateIntervalMillis.
     */
    private void refreshIfExpired(boolean isForced) {
        // Set before the expiry check, so even a skipped refresh restarts refreshIfStale's
        // fifteen-minute window.
        lastFetchTime = System.currentTimeMillis();
        if (!isForced
                && System.currentTimeMillis() - AppPreferences.getDefaultPreferences().getLong("last_request_time", 0) <= com.evernote.client.BackgroundUpdater.getUpdateIntervalMillis(getValue("config_request_interval", 24) * 3600000L)) {
            return;
        }
        fetchConfigFile("application");
        // The stamp is written as soon as the asynchronous fetch starts, so a fetch that later
        // fails still waits out the full interval.
        AppPreferences.getDefaultPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    public static void refreshIfStale() {
        // Acts only after a refresh has already run in this process, and only when more than
        // 900,000 ms (15 minutes) have passed; then it bypasses the stored interval.
        if (lastFetchTime > 0L && System.currentTimeMillis() - lastFetchTime > 15 * 60 * 1000) {
            getInstance().refreshIfExpired(true);
        }
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null file, for a name already loaded, for a missing file, or for text
     * that cannot be read or parsed.
     */
    private JSONObject loadJsonFromFile(File file) {
        if (file == null) {
            return null;
        }
        // The check and the add are done together under the lock, so two threads cannot both load
        // the same name; the name is marked even if the read below fails.
        synchronized (this) {
            if (loadedFiles.contains(file.getName())) {
                return null;
            } else {
                loadedFiles.add(file.getName());
            }
        }

        JSONObject json = null;
        if (file.exists()) {
            try {
                json = new JSONObject(FileUtils2.readFileText(file).toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            logger.debug("loadJsonFromFile : " + file.getName() + " is not existed.", null);
        } else {
            logger.debug("loadJsonFromFile : " + file.getName() + " loaded. " + json.toString(), null);
        }

        return json;
    }

    /**
     * With finishFlag true, NameSpace_ keys are ignored, so replaying saved files never starts a
     * network fetch. Example with false: {"NameSpace_a":"ads","x":"1"} fetches "ads", stores x=1
     * and notifies the listeners once.
     */
    private void applyConfig(JSONObject config, final boolean finishFlag) {
        if (config == null) return;
        Iterator<String> keys = config.keys();
        boolean isValueUpdated = false;
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            String value = null;
            try {
                value = config.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty values are skipped, so a remote file cannot blank out a key; the earlier value
            // stays in the map.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            // keys starting with NameSpace_ name further config files to fetch
            if (key.startsWith("NameSpace_")) {
                if (!finishFlag) {
                    fetchConfigFile(value);
                }
            } else {
                isValueUpdated = true;
                configMap.put(key, value);
            }
        }

        // Listeners are notified once per applied object, and only if a plain key was stored; a
        // file with only NameSpace_ keys notifies no one. They run on whatever thread applied the
        // config, an io thread for fetches.
        if (isValueUpdated) {
            synchronized (listeners) {
                // Iterating a copy lets a listener add or remove listeners during its callback
                // without a ConcurrentModificationException.
                for (ConfigListener listener : new ArrayList<>(listeners)) {
                    listener.onConfigChanged();
                }
            }
        }
    }

    /**
     * The runtime class of defaultValue picks the parse type, and Gson parses the stored string.
     * Example: with stored "30", getValue(key, 24) returns 30; with stored "abc" the parse throws
     * and the default comes back.
     */
    public <T> T getValue(String key, T defaultValue) {
        String jsonValueStr = configMap.get(key);
        if (jsonValueStr != null) {
            Class clz = null;
            if (defaultValue instanceof String) {
                clz = String.class;
            } else if (defaultValue instanceof Integer) {
                clz = Integer.class;
            } else if (defaultValue instanceof Boolean) {
                clz = Boolean.class;
            } else if (defaultValue instanceof Double) {
                clz = Double.class;
            } else if (defaultValue instanceof Long) {
                clz = Long.class;
            } else {
                // Types other than the five handled here, such as Float, are logged and get the
                // default.
                logger.error("unknown type:".concat(String.valueOf(defaultValue.getClass())), null);
            }
            if (clz != null) {
                if (clz == String.class) {
                    return (T) jsonValueStr;
                } else {
                    T t = defaultValue;
                    try {
                        t = (T) gson.fromJson(jsonValueStr, clz);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return t != null ? t : defaultValue;
                }
            }
        }
        return defaultValue;
    }

    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void refresh() {
        refreshIfExpired(false);
    }

    public void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void forceRefresh() {
        refreshIfExpired(true);
    }

    /**
     * Forgets which saved files were applied and when the config was last fetched, so that the next
     * generateMapFromSavedFiles applies every file again and the next refresh fetches at once.
     */
    public void resetUpdateState() {
        synchronized (this) {
            loadedFiles.clear();
        }
        lastFetchTime = 0L;
        AppPreferences.getDefaultPreferences().edit().remove("last_request_time").apply();
    }

    /**
     * True only when reviewVersion_<channel> parses to the build's fixed version code; a missing
     * or unparsable value gives 0, which is false.
     */
    public boolean isUnderChannelReview() {
        try {
            logger.debug("underChannelReview channel: " + channel, null);
            int versionInfo = getValue("reviewVersion_" + channel, 0);
            logger.debug("underChannelReview versionInfo: " + versionInfo, null);
            return 2032064 == versionInfo;
        } catch (Exception e) {
            logger.error("underChannelReview error", e);
            return false;
        }
    }

    static String getServerUrl(ConfigManager manager) {
        // BootstrapConfig picks the production base or the staging base.
        String url = BootstrapConfig.isProduction() ?
                "https://config.app.example" :
                "https://config.stage.example";
        logger.info("apollo server url : " + url, null);
        return url;
    }

    public void fetchConfigFile(final String path) {
        // Fallback used on failure: it applies the saved copy with NameSpace_ fetches enabled.
        // Because loadJsonFromFile reads each name once, it applies nothing if
        // generateMapFromSavedFiles or an earlier fallback has already read that file.
        final ConfigCallback callback = new ConfigCallback() {
            @Override
            public void onComplete() {
                applyFetchedConfig(ConfigManager.this, loadConfigFromFile(path));
            }
        };

        if (!StringUtils2.isEmpty(path)) {
            try {
                Single single = null;
                final String url = String.format("/configfiles/json/YOUR_APP_ID/default/%s", path);
                try {
                    single = RxJavaPlugins.onAssembly(new SingleFromCallable<>(new ConfigFetchTask(ConfigManager.this, url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request runs on io, and applying and saving also stay on io, off the
                // caller's thread.
                single
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.io())
                        .subscribe(new ConfigSuccessListener(ConfigManager.this, path, callback), new ConfigErrorListener(ConfigManager.this, callback));
            } catch (Exception e) {
                // Any exception while building or subscribing falls back to the saved copy.
                callback.onComplete();
                logger.error("Response json object or callback is null.", null);
            }
        } else {
            logger.error("Wrong parameters : Url might be invalid or callback is null.", null);
        }
    }

    /**
     * Static entry point for the listener classes; finishFlag false lets fetched files chain to
     * their NameSpace_ files.
     */
    static void applyFetchedConfig(ConfigManager manager, JSONObject config) {
        manager.applyConfig(config, false);
    }

    private JSONObject loadConfigFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The same directory that saveConfigToFile writes to, with the path used as the file name.
        File savedFile = new File(AccountUtils.file().getPath().concat("config_file/"), path);
        return loadJsonFromFile(savedFile);
    }

    /**
     * Lists the saved config files on io and applies each with NameSpace_ fetches off. Each file
     * it applies is marked loaded, so a later fetch fallback for that name finds nothing to apply.
     */
    public void generateMapFromSavedFiles() {
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return FileUtils2.listFilesInDirectory(AccountUtils.file().getPath().concat("config_file/"), false);
            }
        }))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object files) throws Exception {
                        if (files != null && ((List) files).size() != 0) {
                            for (File savedFile : (List<File>) files) {
                                logger.info("ConfigManager : generateMapFromSavedFile " + savedFile.getName(), null);
                                applyConfig(loadJsonFromFile(savedFile), true);
                            }
                        }
                    }
                },
                        new Consumer() {
                            @Override
                            public void accept(Object e) throws Exception {
                                // Errors are only logged; the map keeps whatever it already holds.
                                logger.error(((Throwable)e).getMessage(), null);
                            }
                        });
    }

    /**
     * Overwrites the file named by path. A write error is only printed, and the values already
     * applied in memory remain.
     */
    static void saveConfigToFile(ConfigManager manager, String path, String fileJsonData) {
        File savedFile = new File(AccountUtils.file().getPath().concat("config_file/"), path);
        try {
            FileUtils2.writeBytesToFile(savedFile.getAbsolutePath(), fileJsonData.getBytes());
            logger.debug("config file path : " + savedFile.getAbsolutePath(), null);
            logger.debug("save config data to file : " + fileJsonData, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
