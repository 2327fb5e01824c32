/*
 * Runs one of five UI actions on an untyped target, picked by the integer kind. Each branch casts
 * target to the type its action needs, so a kind paired with the wrong target throws
 * ClassCastException when run.
 */
package callback

import androidx.recyclerview.widget.RecyclerView
import com.evernote.eninkcontrol.ENInkHuaWeiControl
import com.evernote.eninkcontrol.pageview.HuaWeiParentView
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.ui.workspace.create.CreateWorkspaceFragment
import com.obnevio.R
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.ai.rec.ui.RecAiTidyupPage

class ActionRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 to 3 takes the last branch and needs a RecAiTidyupPage target.
        when (kind) {
            0 -> {
                val view = target as HuaWeiParentView
                // The view requests layout first, and then its parent control updates and
                // refreshes. That parent must be an ENInkHuaWeiControl.
                view.requestLayout()
                (target.parent as ENInkHuaWeiControl).updateLayout()
                (target.parent as ENInkHuaWeiControl).refreshControls()
            }
            1 -> SharedWithMeFragment.clearFilterFragment(target as SharedWithMeFragment)
            2 -> (target as CreateWorkspaceFragment).requireView().findViewById<android.view.View>(R.id.what_are_spaces_for_desc).visibility = android.view.View.GONE
            3 -> PdfAiChatActivity.scrollToLastItem(target as PdfAiChatActivity)
            else -> ((target as RecAiTidyupPage).findCachedView(R.id.rv_rec_ai_tidyup) as RecyclerView).smoothScrollToPosition(0)
        }
    }
}
