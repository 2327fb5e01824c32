/*
 * Loads a notebook's mention candidates once and keeps a keyword-filtered view of them. A mediator
 * watches both the member list and the keyword, and reruns one filter whenever either changes;
 * that filter also posts the load state. Filtering only runs while something observes
 * filteredMembers, because a mediator ignores its sources when inactive.
 */
package com.obnevio.peltelio.comment.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.peltelio.comment.domain.PrivilegeUseCase
import com.obnevio.peltelio.comment.domain.ProfileUseCase
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

class MentionListViewModel(
    val contractsUseCase: ProfileUseCase,
    privilegeUseCase: PrivilegeUseCase,
    val notebookGuid: String?
) : ViewModel() {
    private val members: MutableLiveData<List<AttentionNoteMember>> = MutableLiveData()
    val keyword: MutableLiveData<String> = MutableLiveData()
    val filteredMembers: MediatorLiveData<List<AttentionNoteMember>> = MediatorLiveData()
    val loadState: MutableLiveData<LoadState> = MutableLiveData(LoadState.LOADING)

    fun loadMentionMembers(notebookGuid: String?, spaceId: String?) {
        // A list that is already loaded and non-empty is kept; an empty or missing one is fetched
        // again.
        if (!members.value.isNullOrEmpty()) return
        loadState.postValue(LoadState.LOADING)
        viewModelScope.launch {
            runCatching {
                // This is set on the main thread inside viewModelScope, so the mediator refilters
                // at once against the current keyword and replaces LOADING.
                members.value =
                    contractsUseCase.assembleMentionMembers(notebookGuid, spaceId, true)
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(
                        3, null, null,
                        "\u3010MentionListViewModel\u3011\u3010getMentionMembers\u3011: ${members.value}"
                    )
                }
            }.onFailure {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(
                        6, null, it,
                        "\u3010MentionListViewModel\u3011\u3010getMentionMembers\u3011Error "
                    )
                }
                // members is left unchanged on failure, so a later call tries again.
                loadState.postValue(LoadState.ERROR)
            }
        }
    }

    private fun filterMembers(
        list: List<AttentionNoteMember>?,
        keyword: String?
    ) {
        val result = if (keyword.isNullOrEmpty()) list
        else list?.filter {
            // This is a case-sensitive substring match on email or name: keyword "an" keeps Dana
            // and Joan, but "AN" finds neither.
            it.email.contains(keyword) || it.name.contains(keyword)
        }
        // An empty result leaves filteredMembers as it was; only the state tells an empty member
        // list from a keyword with no match.
        if (result.isNullOrEmpty()) {
            if (list.isNullOrEmpty())
                loadState.postValue(LoadState.NO_MEMBER)
            else loadState.postValue(LoadState.MEMBER_NOT_FOUND)
        } else {
            loadState.postValue(LoadState.SHOW_MEMBER)
            filteredMembers.value = result
        }
    }

    init {
        // Re-filter whenever either the member list or the keyword changes
        filteredMembers.addSource(members) { filterMembers(it, keyword.value) }
        filteredMembers.addSource(keyword) { filterMembers(members.value, it) }
    }
}
