package com.obnevio.peltelio.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.GenericViewClickHandler
import com.obnevio.R
import com.obnevio.ai.preview.fragment.SearchDispatchObserver
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import com.obnevio.peltelio.comment.viewmodel.ShareToMentionViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Asks whether the note (argument "GUID") should be shared with the mentioned people who cannot
 * open it (argument "RECIPIENT_UNAUTHORIZED"). Confirming saves their privilege and reports whether
 * that worked; cancelling reports false. The result goes to the listener set by the caller.
 */
class ShareToMentionMembersDialog : DialogFragment() {

    val dialogViewModel: ShareToMentionViewModel by viewModel {
        parametersOf(arguments?.getString("GUID"))
    }

    private var resultCallback: ((Boolean) -> Unit)? = null

    fun setResultCallback(callback: (Boolean) -> Unit) {
        resultCallback = callback
    }

    fun setOnConfirmListener(listener: (Boolean) -> Unit) {
        resultCallback = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_share_to_mention_members, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = RecipientAdapter()
        view.findViewById<RecyclerView>(R.id.share_mention_recipients).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        dialogViewModel.sharedMembers.observe(viewLifecycleOwner, SearchDispatchObserver(adapter, 6))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        dialogViewModel.sharedMembers.value =
            (arguments?.getSerializable("RECIPIENT_UNAUTHORIZED") as? List<AttentionNoteMember>).orEmpty()

        view.findViewById<View>(R.id.share_mention_cancel).setOnClickListener(GenericViewClickHandler(this, 11))
        view.findViewById<View>(R.id.share_mention_confirm).setOnClickListener {
            lifecycleScope.launch {
                val saved = dialogViewModel.saveSharedPrivilege()
                finish(saved)
            }
        }
    }

    private fun finish(result: Boolean) {
        resultCallback?.invoke(result)
        resultCallback = null
        dismissAllowingStateLoss()
    }

    /** The names of the people the note would be shared with. */
    class RecipientAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var recipients: List<*> = emptyList<Any>()

        fun setRecipients(recipients: List<*>) {
            this.recipients = recipients
        }

        override fun getItemCount(): Int = recipients.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_share_mention_recipient, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = recipients[position] as AttentionNoteMember
            holder.itemView.findViewById<TextView>(R.id.share_mention_recipient_name).text =
                member.name.ifEmpty { member.email }
        }
    }

    companion object {
        /** Cancel: the note is not shared, so the caller gets false. */
        @JvmStatic
        fun onCancelClick(dialog: ShareToMentionMembersDialog, v: View) {
            dialog.finish(false)
        }
    }
}
