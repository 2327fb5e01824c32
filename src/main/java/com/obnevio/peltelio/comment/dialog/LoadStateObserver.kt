package com.obnevio.peltelio.comment.dialog

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.databinding.DialogMentionListLayoutBinding
import com.obnevio.peltelio.comment.viewmodel.LoadState

/**
 * Shows MentionListDialog's member list once there are members; otherwise its prompt: the spinner
 * while loading, else the text for a failed load, for nobody to mention or for no match.
 */
internal class LoadStateObserver(
    private val dialog: MentionListDialog,
    private val binding: DialogMentionListLayoutBinding
) : Observer<LoadState> {

    override fun onChanged(state: LoadState) {
        val showMembers = state == LoadState.SHOW_MEMBER
        binding.memberList.isVisible = showMembers
        binding.promptLayout.isVisible = !showMembers
        binding.loadingProgress.isVisible = state == LoadState.LOADING
        binding.statusIcon.isVisible = state != LoadState.LOADING && !showMembers
        binding.statusDesc.isVisible = state != LoadState.LOADING && !showMembers
        when (state) {
            LoadState.ERROR -> binding.statusDesc.text = dialog.getString(R.string.mention_load_failed)
            LoadState.NO_MEMBER -> binding.statusDesc.text = dialog.getString(R.string.mention_no_member)
            LoadState.MEMBER_NOT_FOUND -> binding.statusDesc.text = dialog.getString(R.string.mention_member_not_found)
            else -> Unit
        }
    }
}
