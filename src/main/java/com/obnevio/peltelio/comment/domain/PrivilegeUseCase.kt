package com.obnevio.peltelio.comment.domain

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import repository.SingleNoteShareMemberRepository

/**
 * Note access of the people a comment mentions: [check] gives those mentioned who hold no valid
 * privilege on the note (the server's valid shared privilege list of [noteGuid]), so the caller can
 * offer to share the note with them; [saveSharedPrivilege] shares it with the chosen ones.
 * Repository failures are thrown to the caller.
 */
class PrivilegeUseCase(
    private val singleNoteShareMemberRepository: SingleNoteShareMemberRepository,
    private val noteGuid: String?,
) {

    suspend fun check(mentions: List<AttentionNoteMember>?): List<AttentionNoteMember> {
        if (mentions.isNullOrEmpty()) {
            return emptyList()
        }
        val withAccess = singleNoteShareMemberRepository.getMembers(noteGuid).orEmpty()
            .map { it.userId }
            .toSet()
        return mentions.filter { it.userId !in withAccess }
    }

    suspend fun saveSharedPrivilege(members: List<AttentionNoteMember>?): Boolean {
        return singleNoteShareMemberRepository.saveSharedPrivilege(noteGuid, members)
    }
}
