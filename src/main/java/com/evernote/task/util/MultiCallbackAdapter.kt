/*
 * Single adapter object serving four unrelated callbacks, each of which casts target to the type
 * it needs: a two-argument function for accept, MineFragment for scroll changes, a note Uri for
 * subscribe, and WorkspacesListFragment for canChildScrollUp. Only the method matching the actual
 * target type can run; the others fail on the cast.
 */
package com.evernote.task.util

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.privatelock.PrivateLockManager
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiConsumer

/**
 * SingleOnSubscribe, BiConsumer<T, U>, NestedScrollView.OnScrollChangeListener, SwipeRefreshLayout.OnChildScrollUpCallback
 */
class MultiCallbackAdapter(private val target: Any) : SingleOnSubscribe<Any>,
    BiConsumer<Any, Any>,
    NestedScrollView.OnScrollChangeListener,
    SwipeRefreshLayout.OnChildScrollUpCallback {
    override fun accept(t: Any, u: Any) {
        (target as (Any, Any) -> Any?).invoke(t, u)
    }

    override fun onScrollChange(
        v: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        target as MineFragment;
        // Scroll progress relative to the user name view's top: with the name at y = 200 and
        // scrollY = 150, alphaPercent is 0.75.
        val alphaPercent: Float = scrollY * 1.0f / ((target.findViewCached(R.id.mine_user_name) as TextView).y)
        if (alphaPercent > 0.5f) {
            // Maps 0.5 to about 0.83 onto toolbar alpha 0 to 1, clamped: 0.75 gives 0.75, and 1.0
            // would give 1.5, shown as 1.0.
            val alpha = (alphaPercent - 0.5f) * 3
            target.getToolbar()!!.setAlpha(if (alpha > 1.0f) 1.0f else alpha)
            target.getToolbar()!!.setTitle("")
        }
        target.getToolbar()!!
            .setVisibility(if (alphaPercent > 0.5f) android.view.View.VISIBLE else android.view.View.GONE)
        // Icons switch to the dark set from 0.6, once the toolbar is partly opaque, and revert to
        // the white set below it.
        if (alphaPercent >= 0.6f) {
            (target.findViewCached(R.id.mine_msg_icon) as ImageView)
                .setImageResource(R.drawable.redesign_vd_mine_message_black)
            (target.findViewCached(R.id.mine_scan_iv) as ImageView)
                .setImageResource(R.drawable.ic_scan_code_black)
        } else {
            (target.findViewCached(R.id.mine_msg_icon) as ImageView)
                .setImageResource(R.drawable.redesign_vd_mine_message_white)
            (target.findViewCached(R.id.mine_scan_iv) as ImageView)
                .setImageResource(R.drawable.ic_scan_code)
        }

        // From 0.84 the toolbar alpha is clamped to 1, so the account user name is shown as its
        // title; below, the title is cleared and hidden.
        if (alphaPercent >= 0.84f) {
            target.getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title)
                .setText(AccountUtils.accountManager().account.info().username)
            (target.findViewCached(R.id.mine_toolbar_title) as TextView).setVisibility(View.VISIBLE)
        } else {
            target.getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).setText("")
            (target.findViewCached(R.id.mine_toolbar_title) as TextView).setVisibility(View.GONE)
        }
    }

    /**
     * Emits the notebook guid only when the Uri's note belongs to a notebook that
     * PrivateLockManager reports locked; a missing notebook guid or an unlocked notebook both end
     * in an error with no message, so callers cannot tell the two apart.
     */
    override fun subscribe(emitter: SingleEmitter<Any>) {
        val noteUri = target as Uri
        val account = AccountUtils.accountManager().account
        val noteGuid = EvernoteLinks.getNoteGuid(noteUri)
        var linked = account.notes().isLinkedNote(noteGuid);
        val notebookGuid = account.notes().getNotebookGuidForNote(noteGuid, linked)
        if (TextUtils.isEmpty(notebookGuid)) {
            emitter.onError(Throwable())
            return
        }
        val isLocked = PrivateLockManager.isNoteBookLocked(notebookGuid)
        if (isLocked) {
            emitter.onSuccess(notebookGuid)
        } else {
            emitter.onError(Throwable())
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return WorkspacesListFragment.canChildScrollUp(
            target as WorkspacesListFragment,
            parent,
            child
        )
    }

}
