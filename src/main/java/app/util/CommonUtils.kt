/*
 * Holds small stateless helpers for content values, view inflation, view-model stores, logging and
 * turning integer state codes into names.
 */
package app.util

import android.content.ContentValues
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import logging3.Timber as AppLogger

object CommonUtils {

    @JvmStatic
    fun newContentValues(key: String, value: String?): ContentValues {
        return ContentValues().apply {
            put(key, value)
        }
    }

    @JvmStatic fun inflateView(parent: ViewGroup, layoutResId: Int, root: ViewGroup?, attachToRoot: Boolean): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(layoutResId, root, attachToRoot)
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached; otherwise
     * the activity's own store is returned.
     */
    fun getActivityViewModelStore(fragment: Fragment, activityCheckMessage: String, storeCheckMessage: String): ViewModelStore {
        val activity: ComponentActivity = fragment.requireActivity()
        return activity.viewModelStore
    }

    /**
     * Mutates builder: appends true or false and the suffix, then returns its whole contents,
     * including any text it already held.
     */
    fun buildString(builder: StringBuilder, flag: Boolean, suffix: String): String {
        builder.append(flag)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * The logged message is prefix followed by the exception's toString, at the given priority and
     * tag.
     */
    fun logError(prefix: String, e: Exception, priority: Int, tag: String, throwable: Throwable?) {
        AppLogger.log(priority, tag, throwable, "$prefix$e")
    }

    fun showMessage(prefix: String, suffix: String) {
        AppLogger.e { "${prefix}${suffix}" }
    }

    fun logAppendedError(builder: StringBuilder, ch: Char, suffix: String, tag: String) {
        builder.append(ch)
        builder.append(suffix)
        Log.e(tag, builder.toString())
    }

    /**
     * Codes 1 to 3 map to names; any other code, 0 included, returns the string null, not a null
     * reference.
     */
    fun getSaveStateName(state: Int): String {
        return when (state) {
            1 -> "DIRTY"
            2 -> "SAVING"
            3 -> "SAVED"
            else -> "null"
        }
    }

    fun getConnectableName(value: Int): String {
        return when (value) {
            1 -> "LEGACY_UNKNOWN"
            2 -> "CONNECTABLE"
            3 -> "NOT_CONNECTABLE"
            else -> "null"
        }
    }
}
