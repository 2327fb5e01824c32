/*
 * Saves sharing privileges for the members currently picked and reports whether it worked.
 */
package com.obnevio.peltelio.comment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.peltelio.comment.domain.PrivilegeUseCase
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import logging3.Timber as AppLogger

class ShareToMentionViewModel(
    private val privilegeUseCase: PrivilegeUseCase,
    var noteGuid: String?
) : ViewModel() {

    val sharedMembers: MutableLiveData<List<AttentionNoteMember>> = MutableLiveData()

    suspend fun saveSharedPrivilege(): Boolean {
        return runCatching {
            // Whatever sharedMembers holds is passed as is, including null if it was never set.
            privilegeUseCase.saveSharedPrivilege(sharedMembers.value)
        }.onFailure {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(
                    6, null, it,
                    "\u3010ShareToMentionViewModel\u3011\u3010saveSharedPrivilege\u3011: onFailue "
                )
            }
        }.getOrDefault(false)
    }
}
