package com.evernote.engine.gnome

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.obnevio.R
import errors.ErrorCallback
import errors.ErrorReporter

/**
 * One class implements two callbacks. primary and secondary mean different things per interface,
 * so each instance must hold the pair that its callback casts to.
 */
class InsetsPaddingListener(val primary: Any, val secondary: Any) : OnApplyWindowInsetsListener, ErrorCallback {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val view = primary as View
        val fragment = secondary as GnomeFreeTrialFragment

        val statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

        // Bottom padding is the navigation bar's bottom inset minus its top inset. For example,
        // bottom 48 and top 0 give 48 px of padding.
        view.setPadding(0, 0, 0, navigationBarsInsets.bottom - navigationBarsInsets.top)

        (fragment.findCachedViewById(R.id.iv_gnome_free_trial_close) as AppCompatImageView).apply {
            // Push the close button below the status bar
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = statusBarsInsets.top
            }
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onError(error: Exception, feature: Any?) {
        ErrorReporter.handleError(primary as ErrorReporter, secondary as ErrorReporter, error, feature)
    }
}
