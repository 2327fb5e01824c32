/*
 * Defines the sort orders for library materials and persists the chosen one in app preferences per
 * caller tag and library tab, storing each order by its numeric id.
 */
package com.obnevio.library.materials

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.library.types.LibraryTab

enum class MaterialSort(val id: Int, val resId: Int) {
    TITLE(0, R.string.library_material_file_title),
    SIZE(1, R.string.library_material_file_size),
    DATE_CREATED(2, R.string.library_material_date_created);

    companion object {
        private fun prefKey(tag: String, tab: LibraryTab): String {
            // For tag "X" and a tab named T this builds "X_SORT_BY_T", so every tab keeps its own
            // entry.
            return "${tag}_SORT_BY" + "_" + tab.name
        }

        fun clearSavedSorts(tag: String) {
            val edit = AppPreferences.getAppPreferences(Evernote.getAppContext())
                    ?.edit()

            // Removals for all tabs are batched into one editor and applied once.
            edit?.run {
                for (item in LibraryTab.values()) {
                    edit.remove(prefKey(tag, item))
                }
                edit.apply()
            }
        }

        fun getSavedSort(tag: String, tab: LibraryTab, defaultSort: MaterialSort): MaterialSort {
            val prefs = AppPreferences.getAppPreferences(Evernote.getAppContext())
            // -1 marks a missing entry; it and any id that no constant carries fall back to
            // defaultSort.
            val id = prefs.getInt(prefKey(tag, tab), -1)
            for (sort in MaterialSort.values()) {
                if (sort.id == id) {
                    return sort
                }
            }
            return defaultSort
        }

        fun saveSort(tag: String, tab: LibraryTab, sort: MaterialSort?) {
            val prefs = AppPreferences.getAppPreferences(Evernote.getAppContext())
            // Passing null deletes the stored entry so the next read returns the caller's default.
            if (sort == null) {
                prefs.edit().remove(prefKey(tag, tab)).apply()
            } else {
                prefs.edit().putInt(prefKey(tag, tab), sort.id).apply()
            }
        }
    }
}
