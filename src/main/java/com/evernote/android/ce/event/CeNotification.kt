/*
 * Lists notifications identified by their JS event strings. fromEventName resolves an incoming
 * name to an entry, and isSensitive marks a fixed subset of entries.
 */
package com.evernote.android.ce.event

enum class CeNotification(private val jsEventName: String) {
    STYLE_CHANGED("styleChanged"),
    CLICKED("clicked"),
    OPEN_LINK("openLink"),
    SHOW_OPTIONS("showOptions"),
    PASTE_REQUESTED("pasteRequested"),
    FOCUS_CHANGED("focusChanged"),
    RESOURCES_CHANGED("resourcesChanged"),
    DECRYPT("decrypt"),
    REQUEST_AUTH("requestAuth"),
    SAVE_IN_CACHE("saveInCache"),
    GET_FROM_CACHE("getFromCache"),
    LINK_INSERT_RESULT("linkInsertResult"),
    TEMPLATE_ANALYTICS("analytics"),
    APPLY_SUPER_TEMPLATE("applyTemplate"),
    LOAD_THIRD_PARTY_FONT_VIEW("loadThirdPartyFontView"),
    THIRD_PARTY_FONT_PAY_WALL("thirdPartyFontPaywall"),
    SNAPSHOT_READY("snapshotReady"),
    VOICE_TRANSCRIPTION_UPGRADE("voiceTranscriptionUpgrade"),
    HEADING_STATE_CHANGED("headingStateChanged");

    val isSensitive: Boolean
        get() = SENSITIVE_NOTIFICATIONS.contains(this)

    companion object {

        // Keyed by the exact JS name, so matching is case-sensitive.
        internal val lookup = entries.associateBy { it.jsEventName }

        // Returns null for any name that no entry uses.
        fun fromEventName(eventName: String): CeNotification? {
            return lookup[eventName]
        }

        // Seven entries count as sensitive; isSensitive checks membership in this set, and every
        // other notification reports false.
        private val SENSITIVE_NOTIFICATIONS: Set<CeNotification> = setOf(
            SAVE_IN_CACHE,
            GET_FROM_CACHE,
            LINK_INSERT_RESULT,
            OPEN_LINK,
            DECRYPT,
            SHOW_OPTIONS,
            REQUEST_AUTH,
        )
    }
}
