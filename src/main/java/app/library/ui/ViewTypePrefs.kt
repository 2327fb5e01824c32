/*
 * Stores the list or grid choice per tag and tab in the app preferences, using the enum ordinal as
 * the saved value. A read falls back to the caller's default when the key is missing or holds an
 * unknown value.
 */
package app.library.ui

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.library.types.LibraryTab as MediaTab
import com.obnevio.library.materials.ViewType

object ViewTypePrefs {
    /**
     * For example, tag "main" with a tab named X gives main_VIEW_TYPE_X.
     */
    private fun viewTypeKey(tag: String, tab: MediaTab): String {
        return tag + "_VIEW_TYPE_" + tab.name
    }

    fun getSavedViewType(tag: String, tab: MediaTab, defaultViewType: ViewType): ViewType {
        val viewTypeId =
            AppPreferences.getAppPreferences(Evernote.getAppContext()).getInt(
                viewTypeKey(
                    tag,
                    tab
                ), -1
            )
        // Saved values follow ViewType's declaration order, so reordering its constants changes
        // what stored choices mean.
        return ViewType.values().find { it.ordinal == viewTypeId } ?: defaultViewType
    }

    fun saveViewType(tag: String, tab: MediaTab, viewType: ViewType?) {
        val preferences = AppPreferences.getAppPreferences(Evernote.getAppContext())
        // A null view type removes the key, so later reads return the default.
        if (viewType == null) {
            preferences.edit().remove(viewTypeKey(tag, tab)).apply()
        } else {
            preferences.edit().putInt(viewTypeKey(tag, tab), viewType.ordinal).apply()
        }
    }

    /**
     * Removes the key for every tab of this tag in a single editor and applies it once.
     */
    fun clearViewTypePrefs(tag: String) {
        val preferences = AppPreferences.getAppPreferences(Evernote.getAppContext())
        preferences?.edit()?.apply {
            for (tab in MediaTab.values()) {
                remove(viewTypeKey(tag, tab))
            }
        }?.apply()
    }
}
