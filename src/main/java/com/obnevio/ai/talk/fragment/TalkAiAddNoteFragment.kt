/*
 * A picker dialog that lists notes for adding to a talk session and hands the chosen note to a
 * TalkAiNoteViewModel. setupViews installs an AddNoteAdapter, and the base class passes loaded
 * items in through setItems. A row click goes through the companion's onNoteSelected, which logs,
 * forwards the note and closes the dialog. onViewCreated also shows a locked-content tip driven by
 * the view model's containsLiveData.
 */
package com.obnevio.ai.talk.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.R
import com.obnevio.ai.talk.adapter.AddNoteAdapter
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.vm.AbsAddResViewModel
import com.obnevio.ai.talk.vm.TalkAiNoteViewModel
import logging3.Timber as DebugLogger

class TalkAiAddNoteFragment : BaseAddResFragment<TalkAiNoteInfo>() {

    companion object {
        @JvmStatic
        fun onNoteSelected(fragment: TalkAiAddNoteFragment, note: TalkAiNoteInfo) {
            DebugLogger.d { "AddNote ${note.title}/${note.guid} isDirty=${note.isDirty}" }
            // The note is forwarded before the dismiss. dismissAllowingStateLoss lets the close go
            // ahead even when the fragment's state has already been saved.
            fragment.noteViewModel.onNoteSelected(note)
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * This is an unchecked cast of the base class's vm and throws ClassCastException for any other
     * type; viewModelClass below names TalkAiNoteViewModel.
     */
    private val noteViewModel: TalkAiNoteViewModel get() = vm as TalkAiNoteViewModel

    override fun getTitleRes(): Int {
        return R.string.talkai_add_note_title
    }

    override fun getSubTitleRes(): Int {
        return R.string.talkai_add_note_sub_title
    }

    override fun getSearchHintRes(): Int {
        return R.string.talkai_add_note_search_hint
    }

    override fun getEmptyResultTipRes(): Int {
        return R.string.talkai_add_note_empty_result_tip
    }

    override fun getEmptyResRes(): Int {
        return R.string.talkai_add_note_empty_res
    }

    override fun getEmptyKeywordTipRes(): Int {
        return R.string.talkai_add_note_empty_keyword_tip
    }

    override fun setupViews() {
        super.setupViews()
        binding?.rvResList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = AddNoteAdapter(requireActivity()).apply {
                setOnItemClickListener { onNoteSelected(this@TalkAiAddNoteFragment, it) }
            }
        }
    }

    override val viewModelClass: Class<out AbsAddResViewModel<TalkAiNoteInfo>> get() {
        return TalkAiNoteViewModel::class.java
    }

    override fun setItems(items: List<TalkAiNoteInfo>) {
        // The safe cast drops the items silently when no AddNoteAdapter is installed, so this only
        // shows data after setupViews has run.
        val adapter = (binding?.rvResList?.adapter as? AddNoteAdapter)
        adapter?.setNotes(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null value is treated as false, which hides the tip.
        noteViewModel.containsLiveData.observe(viewLifecycleOwner) { isLocked ->
            binding?.tvLockedTip?.isVisible = isLocked == true
        }
        // The query runs after the observer is attached, so its result updates the tip for this
        // view's lifecycle.
        noteViewModel.queryContainsLocked()
    }
}
