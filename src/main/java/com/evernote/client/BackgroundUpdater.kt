package com.evernote.client

import android.text.TextUtils
import app.config2.ConfigManager
import com.evernote.AppPrefs
import com.evernote.client.gtm.GtmManager
import logging2.Logger2

/**
 * The background update of the remote configuration that GtmManager's experiment values come from: the saved config
 * files applied again (LOCAL), then the config fetched from the server (ALL) once its interval has passed. The app's
 * start runs it through ConfigManager; the test settings reset and restart it by hand. The test preference
 * overrideBackgroundUpdateInterval (minutes) replaces the server's config_request_interval.
 */
object BackgroundUpdater {

    private val LOG = Logger2.forClass(BackgroundUpdater::class.java)

    enum class UpdateType {
        /** Only the config files saved on the device. */
        LOCAL,
        /** The saved files, then the server's config. */
        ALL
    }

    /** Forgets the files applied and the time of the last fetch, so the next update starts from scratch. */
    @JvmStatic
    fun reset() {
        LOG.info("reset()", null)
        ConfigManager.getInstance().resetUpdateState()
    }

    /**
     * Runs the update again: the saved files are applied, and for [UpdateType.ALL] the server's config is fetched,
     * at once with [force], else only once the update interval has passed. With [isUpgrade] the experiment values
     * kept by GtmManager are dropped first, so they are read again from the new config.
     */
    @JvmStatic
    fun restart(type: UpdateType, isUpgrade: Boolean, force: Boolean) {
        LOG.info("restart() type=$type isUpgrade=$isUpgrade force=$force", null)
        GtmManager.getInstance().init(isUpgrade)
        val manager = ConfigManager.getInstance()
        manager.generateMapFromSavedFiles()
        if (type == UpdateType.ALL) {
            if (force) manager.forceRefresh() else manager.refresh()
        }
    }

    /**
     * The time between two fetches of the server's config: the test override (in minutes) when it is set to a
     * positive number, else [defaultMillis].
     */
    @JvmStatic
    fun getUpdateIntervalMillis(defaultMillis: Long): Long {
        val override = AppPrefs.TestPrefs.overrideBackgroundUpdateInterval.value
        if (!TextUtils.isEmpty(override)) {
            try {
                val minutes = override!!.trim().toLong()
                if (minutes > 0) return minutes * 60_000L
            } catch (e: NumberFormatException) {
                LOG.warn("getUpdateIntervalMillis - bad override: $override", e)
            }
        }
        return defaultMillis
    }
}
