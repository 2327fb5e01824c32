/*
 * Builds the list of people who can be mentioned on a note and uses it to refresh cached user
 * profiles. assembleMentionMembers starts one parallel lookup for each available member source,
 * merges the results in launch order, removes the current account and drops repeated user ids.
 * fetchProfileInfo saves the account's own profile, clears the repository, then fetches profiles
 * for the assembled ids on the IO dispatcher.
 */
package com.obnevio.peltelio.comment.domain

import com.evernote.client.Account2
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.NotePermissionHelper
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import repository.CoSpaceMemberRepository as VelviTraMemberRepository
import repository.NoteBookMemberRepository
import repository.UserProfileRepository as ProfileRepository
import repository.RecentContactsRepository
import repository.SingleNoteShareMemberRepository
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class ProfileUseCase(
    private val recentContactsRepository: RecentContactsRepository,
    private val noteBookMemberRepository: NoteBookMemberRepository,
    private val velviTraMemberRepository: VelviTraMemberRepository,
    private val singleNoteShareMemberRepository: SingleNoteShareMemberRepository,
    private val profileRepository: ProfileRepository,
    private val account: Account2,
    private val noteGuid: String?,
) {

    /**
     * Returns true when either the noShare or the noSharePublicly flag is set for this note;
     * assembleMentionMembers uses it to decide which sources to query.
     */
    private fun isNoteShared(): Boolean {
        val notePermission = NotePermissionHelper.getNotePermissions(account, noteGuid)
        return notePermission.noShare || notePermission.noSharePublicly
    }

    suspend fun assembleMentionMembers(
        notebookGuid: String?,
        spaceId: String?,
        checkInvitePermission: Boolean,
    ): List<AttentionNoteMember> = coroutineScope {
        val noteType = account.notes().getNoteType(noteGuid)
        val taskList = mutableListOf<Deferred<List<AttentionNoteMember>?>>()
        taskList.add(async { singleNoteShareMemberRepository.getMembers(noteGuid) })
        // Notebook, space and recent-contact sources are added only when isNoteShared() is false
        // or checkInvitePermission is false. Otherwise only single-note share members are queried.
        // fetchProfileInfo passes false, so it always queries every source whose id is non-null.
        if (!isNoteShared() || !checkInvitePermission) {
            notebookGuid?.apply {
                // The flag is true only when the note's type is LINKED.
                taskList.add(async { noteBookMemberRepository.getMembers(this@apply, noteType == NoteHelper.NoteSpace.LINKED) })
            }
            spaceId?.apply {
                taskList.add(async { velviTraMemberRepository.getMembers(this@apply) })
            }
            taskList.add(async { recentContactsRepository.getContacts() })
        }

        val resultList = mutableListOf<AttentionNoteMember>()
        // Results are awaited in the order they were added, so single-note members come first, and
        // a null result counts as empty.
        taskList.forEach {
            resultList.addAll(it.await() ?: emptyList())
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "【ContactsUseCase】【assembleMentionMembers】: assemble result $resultList")
        }

        // distinctBy keeps the first entry for each userId, so for duplicates the earlier source
        // wins.
        resultList.filter {
            it.userId != account.userId
        }.distinctBy { it.userId }
    }

    suspend fun fetchProfileInfo(notebookGuid: String?, spaceId: String?) {
        with(account.accountInfo) {
            this@ProfileUseCase.profileRepository.saveProfile(accountId, displayName, photoUrl)
        }
        withContext(Dispatchers.IO) {
            // Failures from clear or fetch are only logged, so callers never see an exception from
            // this step.
            runCatching {
                profileRepository.clear()
                val userIds = assembleMentionMembers(notebookGuid, spaceId, false)
                    .map { member -> member.userId }
                profileRepository.fetchUserProfiles(userIds)
            }.onFailure {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, it, "【ContactsUseCase】【fetchProfileInfo】: onfailure")
                }
            }
        }
    }
}
