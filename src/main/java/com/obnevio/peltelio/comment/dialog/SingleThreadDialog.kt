/*
 * Shows a single comment thread of one note in a full-screen dialog, with a reply box, resolve and
 * reopen buttons, a member-mention picker and a per-comment edit or delete menu. onCreateView
 * reads the note, notebook and space ids from the arguments, wires each view to a view model
 * action, then observes the view model's reply text, current thread and reply mentions and pushes
 * them back into the views. The view model is shared with the hosting activity and keyed by the
 * note guid, so dismissing the dialog clears its reply state. The companion functions repeat the
 * listeners' behaviour for callers that hold a dialog instance.
 */
package com.obnevio.peltelio.comment.dialog

import com.evernote.note.composer.richtext.ce.beans.CommentThread
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.Account2
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ToastUtils
import com.evernote.util.SoftKeyboardUtils
import com.obnevio.R
import com.obnevio.login.LoginHelper
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import com.obnevio.peltelio.comment.view.CommentInputView
import com.obnevio.peltelio.comment.view.adapter.CommentAdapter
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.launch
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class SingleThreadDialog : PelteLioBaseFullScreenDialog() {

    /**
     * Used only to check whether the signed-in account has a bound mobile number before mentions
     * are allowed.
     */
    private val account: Account2 by inject()

    /**
     * Koin's sharedViewModel lives in the activity's ViewModelStore, so the note guid parameter
     * only matters when the instance is first created; later lookups get the existing one.
     */
    internal val viewModel by sharedViewModel<CommentViewModel> { parametersOf(arguments?.getString("note_guid")) }
    private var notebookGuid: String? = null
    private var spaceId: String? = null
    internal var commentInputView: CommentInputView? = null
    private var resolveView: View? = null
    private var resolvedView: View? = null
    private var reopenView: View? = null
    /**
     * Assigned at the start of onCreateView; the close handlers, including the companion's
     * onCloseClick, read it and would throw if they ran before the view was created.
     */
    internal lateinit var softHelper: KeyboardVisibilityDetector

    /**
     * Created in onCreateView before the currentThread observer is registered, because showThread
     * writes to it.
     */
    private lateinit var mCommentAdapter: CommentAdapter
    private var noteGuid: String? = null

    override fun getThemeResId(): Int {
        return R.style.comment_edit_fullscreen_dialog_style
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created before any listener that hides the keyboard can fire.
        softHelper = KeyboardVisibilityDetector(requireActivity())
        val view = inflater.inflate(R.layout.dialog_comment_single_layout, container, false)
        // Without arguments the three ids stay null, and the mention dialog later receives those
        // nulls.
        arguments?.let {
            noteGuid = it.getString("note_guid")
            notebookGuid = it.getString("notebook_guid")
            spaceId = it.getString("space_id")
        }
        // apply keeps a reference for showThread's visibility switching, then the click listener
        // is attached to the same view.
        view.findViewById<View>(R.id.comment_bottom_bar_reopen).apply { reopenView = this }.setOnClickListener {
            viewModel.replyAndOpen()
        }
        // Tapping outside the thread hides the keyboard first, then closes the dialog
        view.findViewById<View>(R.id.single_cover_mast).setOnClickListener {
            // Runs in a coroutine because hideSoftInputAndAwait suspends until the keyboard is
            // reported hidden, and only then is the dialog dismissed.
            lifecycleScope.launch {
                commentInputView?.let {
                    SoftKeyboardUtils.hideSoftInputAndAwait(softHelper, it.commentLabel)
                }
                // The state-loss variant lets the dismiss go through even if the coroutine resumes
                // after the fragment's state was saved.
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<View>(R.id.comment_resolve).apply { resolveView = this }.setOnClickListener {
            viewModel.resolveThread()
        }
        resolvedView = view.findViewById(R.id.comment_resolved)
        view.findViewById<CommentInputView>(R.id.comment_input_view).apply { commentInputView = this }.let {
            it.setAddAttentionCallBack {
                // A null or empty bound mobile number opens the bind dialog instead of the mention
                // list.
                if (account.info().getBoundMobile().isNullOrEmpty()) {
                    LoginHelper.showDefaultBindMobileDialog(requireActivity())
                } else {
                    // With no network the picker is not opened; only the error toast is shown.
                    if (DisplayUtils.isNetworkUnreachable(requireContext())) {
                        ToastUtils.show(R.string.mention_error_prompt)
                    } else {
                        val mentionListDialog = MentionListDialog()
                        // Chosen members go into the view model and come back through the
                        // replyMentions observer, which calls setAtMentions.
                        mentionListDialog.setOnMemberSelected { members ->
                            viewModel.addReplyMentions(members)
                        }
                        mentionListDialog.arguments = bundleOf("note_guid" to noteGuid, "notebook_guid" to notebookGuid, "space_id" to spaceId)
                        mentionListDialog.show(childFragmentManager, "MentionListDialog")
                    }
                }
            }
            it.setSendCommentCallBack {
                collectState()
            }
            it.setTextChangeListener {
                // A null text is dropped, so the view model keeps its previous reply text.
                viewModel.setReplyText(it ?: return@setTextChangeListener)
            }
            it.setDeleteMentionCallBack {
                viewModel.removeReplyMentions(it)
            }
            // launchWhenCreated delays the focus request until the lifecycle is at least CREATED.
            lifecycleScope.launchWhenCreated {
                it.requestLabelFocus()
            }
        }
        // Each more-click passes the pair's two parts to the menu in order, together with a delete
        // handler and an edit handler.
        mCommentAdapter = CommentAdapter(
            onMoreClick = { pair ->
                val commentMoreMenu = CommentMoreMenu(
                    requireActivity(),
                    pair.first,
                    { comment ->
                        viewModel.trackUnresolvedEvent("click_delete")
                        AlertDialog.Builder(requireActivity(), R.style.Base_Theme_Evernote_Light_Dialog).apply {
                            // Deleting the thread's main comment gets the thread-deletion message;
                            // any other comment gets the single-comment message.
                            val message = if (comment.mainComment) {
                                requireContext().resources.getString(R.string.comment_delete_thread_desc)
                            } else {
                                requireContext().resources.getString(R.string.comment_delete_desc)
                            }
                            // The comment is deleted only on OK; both buttons record their own
                            // tracking event before acting.
                            setPositiveButton(R.string.ok) { dialog, which ->
                                viewModel.trackUnresolvedEvent("click_ok")
                                viewModel.deleteComment(comment)
                                dialog.dismiss()
                            }
                            setMessage(message)
                            setNegativeButton(R.string.cancel) { dialog, which ->
                                viewModel.trackUnresolvedEvent("click_cancel")
                                dialog.dismiss()
                            }
                            create().show()
                        }
                    },
                    { comment ->
                        viewModel.trackUnresolvedEvent("click_edit")
                        viewModel.startEditComment(comment)
                    },
                    pair.second
                )
                commentMoreMenu.show()
            }
        )
        // The safe calls skip list setup if the layout lacks that view.
        view.findViewById<RecyclerView>(R.id.listview)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mCommentAdapter
        }
        view.findViewById<ImageView>(R.id.back)?.setOnClickListener {
            lifecycleScope.launch {
                commentInputView?.let {
                    SoftKeyboardUtils.hideSoftInputAndAwait(softHelper, it.commentLabel)
                }
                dismissAllowingStateLoss()
            }
        }
        viewModel.apply {
            // Typed text goes to the view model through setTextChangeListener and comes back here
            // to be set on the input view.
            replyText.observe(this@SingleThreadDialog, Observer {
                commentInputView?.setCommentText(it)
            })
            currentThread.observe(this@SingleThreadDialog, Observer {
                // Routed through the companion function, which only forwards to showThread.
                onThreadChanged(this@SingleThreadDialog, it)
            })

            replyMentions.observe(this@SingleThreadDialog, Observer {
                commentInputView?.setAtMentions(it)
            })
        }
        // Called after every observer is attached, so the loaded thread is shown through them.
        viewModel.loadAllThreads()
        return view
    }

    /**
     * Sends the reply (or the edit). Mentioned members who lack access to the note are first
     * offered a share (RecipientsSelectedCallback); once it is shared, the reply is sent again.
     */
    internal fun collectState() {
        lifecycleScope.launch {
            // The second argument is a function that, whenever the view model calls it, starts a
            // new coroutine that hides the keyboard without closing the dialog.
            viewModel.replyOrEditComment(RecipientsSelectedCallback(this@SingleThreadDialog), { lifecycleScope.launch {
                commentInputView?.let { input ->
                    SoftKeyboardUtils.hideSoftInputAndAwait(softHelper, input.commentLabel)
                }
            } })
        }
    }

    /** Asks whether the note should be shared with mentioned members lacking access; true once it is shared. */
    internal suspend fun showMentionMembersDialog(recipients: List<AttentionNoteMember>): Boolean =
        suspendCoroutine { continuation ->
            viewModel.trackUnresolvedEvent("click_att")
            // suspendCoroutine must be resumed exactly once: if the result callback never fires,
            // the caller stays suspended, and a second resume throws IllegalStateException.
            val shareToMentionMembersDialog = ShareToMentionMembersDialog()
            shareToMentionMembersDialog.setResultCallback { result ->
                continuation.resume(result)
            }
            // The unauthorized recipients and the note guid are passed to the share dialog under
            // these keys.
            shareToMentionMembersDialog.arguments = bundleOf("RECIPIENT_UNAUTHORIZED" to recipients, "GUID" to noteGuid)
            shareToMentionMembersDialog.show(childFragmentManager, "ShareToMentionMembersDialog")
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The view model belongs to the activity and outlives the dialog, so the draft reply,
        // mentions and edit state are cleared here.
        viewModel.clearReplyState()
    }

    /** Shows the observed thread: resolved or open state, its comments; a deleted thread closes the dialog. */
    private fun showThread(thread: CommentThread?) {
        // A null thread leaves every view unchanged.
        thread?.let {
            // The two branches set opposite states: a resolved thread shows the resolved label and
            // reopen button and hides the input, while an open thread shows the resolve button and
            // the input.
            if (it.isResolved) {
                resolvedView?.visibility = View.VISIBLE
                resolveView?.visibility = View.GONE
                reopenView?.visibility = View.VISIBLE
                commentInputView?.visibility = View.GONE
            } else {
                resolvedView?.visibility = View.GONE
                resolveView?.visibility = View.VISIBLE
                reopenView?.visibility = View.GONE
                commentInputView?.visibility = View.VISIBLE
            }
            if (!it.isResolved) {
                lifecycleScope.launchWhenCreated {
                    commentInputView?.requestLabelFocus()
                }
            }
            // A deleted thread closes the dialog without updating the adapter; the visibility
            // changes above still run first.
            if (it.isDeleted) {
                dismissAllowingStateLoss()
            } else {
                // Comments and thread are replaced together, followed by a full refresh of the
                // list.
                mCommentAdapter.setComments(it.comments)
                mCommentAdapter.setThread(it)
                mCommentAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /** The observed thread (the view model's currentThread), as the dialog's own observer shows it. */
        @JvmStatic
        fun onThreadChanged(dialog: SingleThreadDialog, thread: CommentThread?) = dialog.showThread(thread)

        /** The view model's reply text, as the dialog's own observer puts it in the input view. */
        @JvmStatic
        fun onActionMessageChanged(dialog: SingleThreadDialog, text: String?) = dialog.commentInputView?.setCommentText(text)

        /** The reopen button's click: replies to the thread and opens it again, as its own listener does. */
        @JvmStatic
        fun onReopenClick(dialog: SingleThreadDialog, view: View) = dialog.viewModel.replyAndOpen()

        /**
         * The close click (back, or the cover outside the thread), as its own listeners handle it: hides
         * the keyboard first, then closes the dialog.
         */
        @JvmStatic
        fun onCoverClick(dialog: SingleThreadDialog, view: View) = onCloseClick(dialog, view)

        /**
         * Same sequence as the inline back and cover listeners; it reads softHelper, so it needs
         * onCreateView to have run.
         */
        @JvmStatic
        fun onCloseClick(dialog: SingleThreadDialog, view: View) {
            dialog.lifecycleScope.launch {
                dialog.commentInputView?.let {
                    SoftKeyboardUtils.hideSoftInputAndAwait(dialog.softHelper, it.commentLabel)
                }
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
