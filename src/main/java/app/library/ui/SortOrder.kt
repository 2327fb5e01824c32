/*
 * Defines the sort orders a library tab can use and stores the chosen order per tag and tab in the
 * app preferences. Each order is saved by its id under a key built from the tag and the tab name.
 * On read, the stored id is mapped back to an order, and the caller's default is used when nothing
 * matches.
 */
package app.library.ui

import androidx.annotation.StringRes
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.library.types.LibraryTab as MediaTab

enum class SortOrder(val id: Int, @StringRes val resId: Int) {
    TITLE(0, R.string.library_material_file_title),
    SIZE(1, R.string.library_material_file_size),
    DATE_CREATED(2, R.string.library_material_date_created);

    companion object {
        /**
         * For example, tag "main" with a tab named X gives main_SORT_BY_X; a null tag becomes the
         * text null in the key.
         */
        private fun prefKey(tag: String?, tab: MediaTab): String {
            return "${tag}_SORT_BY_${tab.name}"
        }

        /**
         * 获取保存的排序方式
         */
        fun getSavedSort(tag: String?, tab: MediaTab, defaultSort: SortOrder): SortOrder {
            val sortId =
                AppPreferences.getAppPreferences(Evernote.getAppContext())
                    .getInt(prefKey(tag, tab), -1)
            // The -1 fallback matches no id, so a missing key also yields defaultSort.
            return values().find { it.id == sortId } ?: defaultSort
        }

        /**
         * 保存排序方式
         */
        fun saveSort(tag: String?, tab: MediaTab, sortOrder: SortOrder?) {
            val preferences = AppPreferences.getAppPreferences(Evernote.getAppContext())
            // A null order removes the key, so the next read returns the caller's default.
            if (sortOrder == null) {
                preferences.edit().remove(prefKey(tag, tab)).apply()
            } else {
                preferences.edit().putInt(prefKey(tag, tab), sortOrder.id).apply()
            }
        }

        /**
         * Removes the key for every tab of this tag in one editor and applies it once.
         */
        fun clearSortPrefs(tag: String?) {
            val preferences = AppPreferences.getAppPreferences(Evernote.getAppContext())
            preferences?.edit()?.apply {
                for (tab in MediaTab.values()) {
                    remove(prefKey(tag, tab))
                }
            }?.apply()
        }
    }
}
