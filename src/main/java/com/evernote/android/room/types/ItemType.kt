/*
 * Lists item kinds and maps each to and from a CamelCase string built from its constant name.
 */
package com.evernote.android.room.types

import java.util.Locale

enum class ItemType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    // e.g. SAVED_SEARCH -> "SavedSearch"
    val value = name.split("_").joinToString("") { it.lowercase(Locale.ROOT).capitalize(Locale.ROOT) }

    companion object {

        private val byValue = values().associateBy(ItemType::value)

        /**
         * Exact, case-sensitive lookup; unknown strings return null.
         */
        fun fromValue(value: String) = byValue[value]
    }
}
