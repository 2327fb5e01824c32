/*
 * Maps a menu-type string, spelled like AIDirectoryData's list names, to its constant, falling
 * back to UNKNOWN.
 */
package com.evernote.android.ce.javascript.initializers

import android.text.TextUtils

enum class AiAssistantMenuType(val type: String) {
    AI_NO_CONTENT_MENU("aiNoContentMenu"),
    AI_HAS_CONTENT_MENU("aiHasContentMenu"),
    AI_SELECTED_CONTENT_MENU("aiSelectedContentMenu"),
    AI_PLACEHOLDER_MORE_MENU("placeholderMore"),

    UNKNOWN("unknown");

    companion object {
        fun getAiAssistantMenuType(type: String?): AiAssistantMenuType {
            values().forEach {
                // A null type never matches, since every constant has a non-null string, so null
                // yields UNKNOWN.
                if (TextUtils.equals(type, it.type)) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
