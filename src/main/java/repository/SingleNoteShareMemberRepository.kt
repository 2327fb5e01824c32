package repository

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

/**
 * The people a single note is shared with, and saving their privileges when a mention shares the
 * note with them (SingleNoteShareMemberRepositoryImpl).
 */
interface SingleNoteShareMemberRepository {
    suspend fun getMembers(guid: String?): List<AttentionNoteMember>?

    suspend fun saveSharedPrivilege(guid: String?, attentionNoteMembers: List<AttentionNoteMember>?): Boolean
}
