/*
 * Handles a failed config fetch by running the callback, which in ConfigManager applies the saved
 * copy of the requested file.
 */
package app.config2;

import io.reactivex.functions.Consumer;

final class ConfigErrorListener implements Consumer {
    final ConfigManager.ConfigCallback callback;

    ConfigErrorListener(ConfigManager manager, ConfigManager.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object p1) throws Exception {
        callback.onComplete();
    }
}
