/*
 * Applies one fixed style to an optional toolbar and installs it as the activity's support action
 * bar.
 */
package ui.toolbar

import android.graphics.Color
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evernote.task.paywall.PaywallClickListener
import com.obnevio.R

object ToolbarStyler {

    @JvmStatic
    fun setupToolbar(activity: AppCompatActivity, toolbar: Toolbar?, @StringRes titleRes: Int) {
        // A null toolbar is skipped entirely, so no action bar is set.
        toolbar?.run {
            setTitleTextColor(Color.parseColor("#000000"))
            setBackgroundColor(Color.parseColor("#fafafc"))
            setNavigationIcon(R.drawable.ic_back_green)
            setTitle(titleRes)
            // Back navigation is handled by a PaywallClickListener built with this activity.
            setNavigationOnClickListener(PaywallClickListener(activity, 6))
            activity.setSupportActionBar(this)
        }
    }

}
