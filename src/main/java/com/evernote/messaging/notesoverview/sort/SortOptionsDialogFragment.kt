/*
 * Lets the user pick one of three sort keys for message attachment groups and sends the choice
 * back to the target fragment. onCreateDialog inflates the layout into rootView, and onCreateView
 * hands back that same view, so the views used in onViewCreated are the rows the dialog shows.
 * onViewCreated wires the rows to onClick and marks the row for the current key. A click marks
 * that row, builds a new order from the chosen key and the old reverse flag, delivers it, and
 * dismisses.
 */
package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.MessageAttachmentGroup.SortKey
import com.obnevio.R
import app.messaging.prefs.messageAttachmentGroupOrder
import kotlinx.android.synthetic.main.redesign_sort_options_dialog.*
import org.jetbrains.anko.AnkoLogger

class SortOptionsDialogFragment : androidx.fragment.app.DialogFragment(), AnkoLogger, View.OnClickListener {

    /**
     * Assigned in onCreateDialog and read in onCreateView and onViewCreated; being lateinit,
     * reading it before onCreateDialog runs throws.
     */
    private lateinit var rootView: View

    /**
     * Maps each row id to the ordinal of its SortKey; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        val args = arguments!!
        v?.let {
            when (it.id) {
                R.id.options_title -> {
                    sortBy(it, SortKey.TITLE.ordinal, args)
                }
                R.id.options_sort_date_shared -> {
                    sortBy(it, SortKey.DATE_SHARED.ordinal, args)
                }
                R.id.options_shared_by -> {
                    sortBy(it, SortKey.USER.ordinal, args)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.redesign_sort_options_dialog, null)

        val dialog = AlertDialog.Builder(requireContext()).setView(rootView).create()

        return dialog
    }

    /**
     * Returning rootView rather than inflating again keeps the fragment's view and the dialog's
     * content as one view, so the listeners and checkmarks set in onViewCreated land on the
     * visible rows.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        options_sort_date_shared.setOnClickListener(this)
        options_title.setOnClickListener(this)
        options_shared_by.setOnClickListener(this)

        val args = arguments!!
        // With no stored order in the arguments, the default order decides which row starts out
        // marked.
        val orderType = (args.messageAttachmentGroupOrder ?: MessageAttachmentGroupOrder.default).orderType

        // The matching row gets the check drawable at its end position and green text; the other
        // rows keep the look from the layout.
        when (orderType) {
            SortKey.DATE_SHARED -> {
                val sortByDate = rootView.findViewById<TextView>(R.id.options_sort_date_shared)
                val sortByDateDraw = resources.getDrawable(R.drawable.redesign_ic_mine_checked)

                sortByDate.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    sortByDateDraw, null)
                sortByDate.setTextColor(resources.getColor(R.color.task_green))
            }
            SortKey.TITLE -> {
                val sortByTitle = rootView.findViewById<TextView>(R.id.options_title)
                val sortByTitleDraw = resources.getDrawable(R.drawable.redesign_ic_mine_checked)

                sortByTitle.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    sortByTitleDraw, null)
                sortByTitle.setTextColor(resources.getColor(R.color.task_green))
            }
            SortKey.USER -> {
                val sortBySharedBy = rootView.findViewById<TextView>(R.id.options_shared_by)
                val sortBySharedByDraw = resources.getDrawable(R.drawable.redesign_ic_mine_checked)

                sortBySharedBy.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    sortBySharedByDraw, null)
                sortBySharedBy.setTextColor(resources.getColor(R.color.task_green))
            }
        }
    }

    /**
     * sortBy is an ordinal and is turned back into a key with SortKey.values(); for example
     * USER.ordinal yields USER, and an out-of-range value would throw.
     */
    private fun sortBy(v: View, sortBy: Int, args: Bundle) {
        ((v as TextView).setTextColor(resources.getColor(R.color.task_green)))
        (v as TextView).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(
                R.drawable.redesign_ic_mine_checked
            ),
            null)
        val data = Intent()
        val bundle = Bundle()
        // Only the key changes: if the arguments held a reversed order, the new order built here
        // stays reversed.
        val currentOrder = (args.messageAttachmentGroupOrder ?: MessageAttachmentGroupOrder.default).reverse
        bundle.messageAttachmentGroupOrder =
            MessageAttachmentGroupOrder(SortKey.values()[sortBy], currentOrder)
        data.putExtras(bundle)
        // The result is passed straight to the target fragment under targetRequestCode with
        // RESULT_OK; with no target set nothing receives it, but the dialog is still dismissed.
        targetFragment?.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK, data)

        dismiss()
    }
}
