/*
 * Lists the grid and list layouts for library materials and stores the chosen layout in app
 * preferences per tag and tab, keyed as "<tag>_VIEW_TYPE_<tab name>".
 */
package com.obnevio.library.materials

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.library.types.LibraryTab

enum class ViewType {
    GRID, LIST;

    companion object {
        private fun prefKey(tag: String, tab: LibraryTab): String {
            return "${tag}_VIEW_TYPE" + "_" + tab.name
        }

        fun clearSavedViewTypes(tag: String) {
            val edit = AppPreferences.getAppPreferences(Evernote.getAppContext())
                    ?.edit()

            // One editor removes the entries for all tabs before a single apply.
            edit?.run {
                for (item in LibraryTab.values()) {
                    edit.remove(prefKey(tag, item))
                }
                edit.apply()
            }
        }

        fun getSavedViewType(tag: String, tab: LibraryTab, defaultViewType: ViewType): ViewType {
            val prefs = AppPreferences.getAppPreferences(Evernote.getAppContext())
            // Values are stored by ordinal, so reordering GRID and LIST would change what saved
            // entries mean; -1 or any unknown ordinal returns defaultViewType.
            val ordinal = prefs.getInt(prefKey(tag, tab), -1)
            for (viewType in values()) {
                if (viewType.ordinal == ordinal) {
                    return viewType
                }
            }
            return defaultViewType
        }

        fun saveViewType(tag: String, tab: LibraryTab, viewType: ViewType?) {
            val prefs = AppPreferences.getAppPreferences(Evernote.getAppContext())
            // Null clears the entry, making the next read fall back to the default.
            if (viewType == null) {
                prefs.edit().remove(prefKey(tag, tab)).apply()
            } else {
                prefs.edit().putInt(prefKey(tag, tab), viewType.ordinal).apply()
            }
        }
    }
}
