package com.evernote.android.ce.event

/**
 * Presence of a collaborator in the web editor. UserInfo.status carries the ordinal as the editor
 * sends it: 0 online, 1 offline.
 */
enum class AwarenessStatus {
    ON_LINE,
    OFF_LINE
}
