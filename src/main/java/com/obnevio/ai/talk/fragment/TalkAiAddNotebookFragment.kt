/*
 * A picker dialog that lists notebooks in the same add-resource flow as the note picker.
 * setupViews gives the list an AddNotebookAdapter, and setItems forwards loaded notebooks to it.
 * The view model type comes from viewModelClass. This fragment reuses the note picker's title,
 * hint and empty-state strings.
 */
package com.obnevio.ai.talk.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.R
import com.obnevio.ai.talk.adapter.AddNotebookAdapter
import com.obnevio.ai.talk.model.TalkAiNotebookInfo
import com.obnevio.ai.talk.vm.AbsAddResViewModel
import com.obnevio.ai.talk.vm.TalkAINotebookViewModel

class TalkAiAddNotebookFragment : BaseAddResFragment<TalkAiNotebookInfo>() {

    override fun setupViews() {
        super.setupViews()
        binding?.rvResList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Unlike the note picker, no item click listener is set on this adapter here.
            adapter = AddNotebookAdapter(requireActivity())
        }
    }

    override val viewModelClass: Class<out AbsAddResViewModel<TalkAiNotebookInfo>> get() {
        return TalkAINotebookViewModel::class.java
    }

    override fun setItems(items: List<TalkAiNotebookInfo>) {
        // If the adapter is absent or of another type, the items are ignored.
        val adapter = (binding?.rvResList?.adapter as? AddNotebookAdapter)
        adapter?.setNotebooks(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These resources are shared with TalkAiAddNoteFragment, so editing them changes the text on
     * both screens.
     */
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
}
