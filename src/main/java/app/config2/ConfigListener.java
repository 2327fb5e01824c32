package app.config2;

/**
 * Registered with ConfigManager.addListener: told once each time a fetch stored a new plain value.
 */
public interface ConfigListener {
    void onConfigChanged();
}
