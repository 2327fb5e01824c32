package com.evernote

/**
 * Preference groups that screens read under the Pref name; the values stand in AppPrefs' store.
 */
object Pref {

    object ProviderSettings {

        /**
         * Set when the security provider keeps itself up to date, so the launch need not install
         * it through Play services.
         */
        private val updatable = AppPrefs.BooleanPref("providerUpdatable", false)

        @JvmStatic
        fun isUpdatable(): Boolean = updatable.value
    }
}
