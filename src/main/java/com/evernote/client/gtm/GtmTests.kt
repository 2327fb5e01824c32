package com.evernote.client.gtm

/**
 * The groups of this device in the GTM tests, by key (see [ExperimentManager]).
 */
object GtmTests {

    /** The group of this device in the test: the remote group when the device takes part, else the default one. */
    @JvmStatic
    fun getEnabledTestGroupNonNull(key: ExperimentKey): Enum<*> = ExperimentManager.getGroup(key)

    /** The group of this device in the test, null when the key is a plain value and no test. */
    @JvmStatic
    fun getTestGroup(key: ExperimentKey): Enum<*>? = try {
        ExperimentManager.getGroup(key)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Reads the group of every test again, so that the kept groups follow the remote values and
     * the overrides (a test whose group changed clears its state).
     */
    @JvmStatic
    fun refresh() {
        for (key in ExperimentKey.values()) {
            getTestGroup(key)
        }
    }
}
