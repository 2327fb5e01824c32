/*
 * Receives the fetched JSON, applies it to the manager, then saves its text under the requested
 * file name so generateMapFromSavedFiles can replay it later; a null reply runs the fallback
 * callback instead.
 */
package app.config2;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

final class ConfigSuccessListener implements Consumer {
    private final ConfigManager manager;
    private final String path;
    final ConfigManager.ConfigCallback callback;

    ConfigSuccessListener(ConfigManager manager, String path, ConfigManager.ConfigCallback callback) {
        this.manager = manager;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void accept(Object fileJsonData2) throws Exception {
        JSONObject fileJsonData = (JSONObject) fileJsonData2;
        if (fileJsonData == null) {
            callback.onComplete();
        } else {
            // Applied before saving, so a failed write still leaves the new values in memory.
            ConfigManager.applyFetchedConfig(manager, fileJsonData);
            ConfigManager.saveConfigToFile(manager, this.path, fileJsonData.toString());
        }
    }
}
