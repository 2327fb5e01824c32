/*
 * Routes clicks from several unrelated views through one listener whose behaviour is chosen by an
 * integer action type fixed at construction. onClick casts the stored target and argument to
 * whatever that action expects, so pairing a type with the wrong objects fails with a
 * ClassCastException only when the view is clicked.
 */
package com.evernote.ui.helper

import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.ui.templates.gallery.TemplateOptionsBottomSheetAdapter
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.task.matrix.view.TaskMatrixItemBinder
import kotlin.jvm.internal.Ref

class ActionClickListener : View.OnClickListener {
    private var mTarget: Any? = null
    private var mArg: Any? = null

    private val mActionType: Int

    constructor(target: Any?, argument: Any?, type: Int) : super() {
        mTarget = target
        mArg = argument
        mActionType = type
    }

    override fun onClick(view: View) {
        // Type 0 shows the deep-search paywall, 1 forwards a popup option choice and 2 starts mind
        // map link editing. Every other value, negatives included, is handled as a task matrix
        // item click with mArg as the Task.
        when (mActionType) {
            ACTION_DOC_SEARCH_UPSELL -> {
                val host = mTarget as NoteListAdapterSnippet
                // mArg must be a String here; it is passed as the first tracking argument.
                Tracker.trackEvent(mArg as String, "accepted_upsell", "ctxt_docSearch_searchResults_blur", null)
                val shareActivityFragmentManager: FragmentManager? = host.fragmentManager
                // Without a fragment manager the event is still tracked but no paywall dialog
                // appears.
                shareActivityFragmentManager?.let {
                    AiPayWallHelper.showDeepSearchConcern(
                            host.activity,
                            it,
                            "ctxt_docsearch_dialog_attach",
                            "ctxt_docSearch_searchResults_blur",
                            null
                    )
                }
            }
            ACTION_CLICK_OPTION_POPUP_ITEM ->
                (mTarget as TemplateOptionsBottomSheetAdapter)
                        .onOptionSelected(mArg as OptionsPopupOption)
            ACTION_AI_CREATE_MIND_MAP_LINK -> {
                val fragment = mTarget as AiRecommendNoteFragment
                // The node is read from the Ref's element at click time, so whatever the Ref holds
                // at the click is used.
                val graphCommandNode = mArg as Ref.ObjectRef<*>
                com.obnevio.jalnolix.track.GraphTracker.trackGraph(
                    "graph_view",
                    "click_create_link",
                    fragment.getUserId()
                )
                fragment.startLinkEdit(fragment.noteGuid, graphCommandNode.element as GraphCommandNode)
            }
            else ->
                (mTarget as TaskMatrixItemBinder.TaskMatrixItemHolder).onItemClick(
                        mArg as Task,
                        view
                )
        }
    }

    companion object {
        private const val ACTION_DOC_SEARCH_UPSELL = 0
        private const val ACTION_CLICK_OPTION_POPUP_ITEM = 1
        private const val ACTION_AI_CREATE_MIND_MAP_LINK = 2
    }
}
