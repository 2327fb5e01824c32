package com.evernote.client.gtm;

import java.util.Locale;

import app.config2.ConfigManager;

/**
 * On/off switches of the remote configuration. Each flag is read under its name in lower case
 * ("rte_sync_v2"); while the configuration holds no value for it, its default applies.
 */
public final class GtmConfig {

    private GtmConfig() {
    }

    public enum Flag {
        /** Notes are edited in the real-time rich-text editor, synced as such. */
        RTE_SYNC_V2(true),
        /** The plus tier is offered to every account, not only to those that have it. */
        PLUS_TIER(false),
        /** Notes are published to the device's app index (search suggestions). */
        APP_INDEXING(false),
        /** The note editor's command palette (the ce_command menu item) is offered. */
        CE_COMMAND(false),
        /** The note editor's page is picked and loaded by the EditorController (it may take a downloaded newer editor) rather than loaded from the bundled file. */
        EDITOR_LOADER(false),
        /** After a corrupt database was repaired, the user is shown the corruption screen (DB_CORRUPTED). */
        DB_CORRUPTION_REPORTING(true),
        /** A note whose changes failed to upload opens no failure notice (UpsyncFailureDialogActivity). */
        UPSYNC_FAILURE_DIALOG_SUPPRESSED(false);

        private final boolean defaultValue;

        Flag(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The name the flag is stored under in the remote configuration. */
        public String getKey() {
            return name().toLowerCase(Locale.US);
        }

        public boolean isEnabled() {
            Boolean value = ConfigManager.getInstance().getValue(getKey(), defaultValue);
            return value != null ? value : defaultValue;
        }
    }
}
