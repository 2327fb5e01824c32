/*
 * Runnable with two actions chosen by kind. Kind 0 runs a pending update on a HuaWeiParentView.
 * Any other value shows the shared-with-me filter inside the fragment's child container.
 */
package callback

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.eninkcontrol.pageview.HuaWeiParentView
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.obnevio.R

class FragmentRunnable(
        @JvmField val target: Any,
        @JvmField val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 0) {
            val view = target as HuaWeiParentView
            HuaWeiParentView.runPendingUpdate(view)
        } else {
            // The container is made visible before the filter fragment replaces its content.
            val view = (target as SharedWithMeFragment).findCachedView(R.id.child_fragment_container) as FrameLayout
            view.visibility = View.VISIBLE
            // commit() schedules the transaction rather than running it at once. Pull-to-refresh
            // is turned off while the filter is shown.
            target.getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.child_fragment_container, SharedWithMeFilterFragment())
                    .commit()
            (target.findCachedView(R.id.pull_to_refresh_container) as SwipeRefreshLayout).isEnabled = false
        }
    }
}
