/*
 * Supplies graph fragments with note opening and link editing through one pipeline. Each action
 * builds an Intent with createNoteIntentObservable, which does its work on the io scheduler and
 * delivers on the main thread. On any error it falls back to a plain view-note Intent. All three
 * actions share one disposable, so starting one cancels any pending delivery, and onDestroy
 * disposes it and drops the listener. Link editing launches TranslucentNoteActivity for request
 * code 222, and subclasses handle that result.
 */
package com.obnevio.jalnolix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.util.AccountUtils
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import flags.FeatureFlags
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 *  处理笔记关联的基类
 */
abstract class BaseGraphDialogFragment : BaseFragment() {

    /**
     * Activity-scoped and assigned in onCreate; reading it before onCreate throws.
     */
    lateinit var viewModel: GraphViewModel

    /**
     * Told after a note is opened; cleared in onDestroy so a destroyed fragment is not called
     * back.
     */
    var listener: GraphActionCallback? = null

    /**
     * Read by startLinkEditActivity; when null, the source guid is null and the title and URL
     * extras become empty strings.
     */
    var linkInfo: ShowAddBiDiLink? = null

    /**
     * Set once a link edit is launched from startLinkEdit; a null node guid stores "".
     */
    var selectedNodeGuid: String = ""

    /**
     * Stays -1 unless a subclass sets it; openNoteFromGraph tracks only for 1 or 2.
     */
    var noteType: Int = -1

    var fragmentTag: String? = ""

    /**
     * Holds the only pending Intent request; every action disposes it before replacing it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[GraphViewModel::class.java]
    }

    override fun onDestroy() {
        listener = null
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * nodeGuid is the note to edit, and node is the link target whose title and internal URL are
     * passed as extras.
     */
    fun startLinkEdit(nodeGuid: String?, node: GraphCommandNode) {
        disposable?.dispose()
        disposable = createNoteIntentObservable(mActivity, nodeGuid)
            .subscribe { intent ->
                intent.putExtra("NEED_LINK_TITLE", node.nodeTitle)
                intent.putExtra("NEED_LINK_URL", node.nodeInternalUrl)
                intent.putExtra("SLINCE_EDIT_NOTE", true)
                intent.setClass(mActivity, TranslucentNoteActivity::class.java)
                startActivityForResult(intent, 222)
                selectedNodeGuid = node.nodeGuid ?: ""
            }
    }

    fun startLinkEditActivity() {
        disposable?.dispose()
        disposable = createNoteIntentObservable(mActivity, linkInfo?.sourceNodeGuid)
            .subscribe { intent ->
                intent.putExtra("NEED_LINK_TITLE", linkInfo?.destinationNodeTitle ?: "")
                intent.putExtra("NEED_LINK_URL", linkInfo?.destinationNodeInnerUrl ?: "")
                intent.putExtra("SLINCE_EDIT_NOTE", true)
                intent.setClass(mActivity, TranslucentNoteActivity::class.java)
                startActivityForResult(intent, 222)
            }
    }

    fun openNoteFromGraph(nodeGuid: String, nodeTitle: String?) {
        // GraphNodeFragment tracks by noteType, NoteLinkedGraphFragment tracks a note-link open,
        // and any other tag sends nothing.
        when (fragmentTag) {
            GraphNodeFragment::class.qualifiedName -> {
                when (noteType) {
                    1 -> com.obnevio.jalnolix.track.GraphTracker.trackGraph(
                        "graph_view", nodeTitle, getUserId()
                    )
                    2 -> com.obnevio.jalnolix.track.GraphTracker.trackBidi(
                        "graph_view", nodeTitle, getUserId()
                    )
                }
            }
            NoteLinkedGraphFragment::class.qualifiedName -> {
                com.obnevio.jalnolix.track.GraphTracker.trackNoteLink(
                    "notelink_view", "open_note", getUserId()
                )
            }
        }
        disposable?.dispose()
        disposable = createNoteIntentObservable(mActivity, nodeGuid)
            .subscribe { intent ->
                startActivity(intent)
                // The listener is notified only after startActivity, including when the fallback
                // Intent was used.
                listener?.onAction()
            }
    }

    //出错时回退为直接打开笔记的Intent
    private fun createNoteIntentObservable(
        context: Context, nodeGuid: String?
    ): Observable<Intent> {
        return Observable.create(GraphIntentSubscriber(nodeGuid))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                Intent().apply {
                    action = "com.obnevio.action.VIEW_NOTE"
                    setClass(context, FeatureFlags.NoteActivityProvider.getActivityClass())
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("note_guid", nodeGuid)
                }
            }
    }

    /**
     * The template turns a null user id into the text "null".
     */
    fun getUserId(): String = "${AccountUtils.accountManager().currentAccount().info().userId()}"
}
