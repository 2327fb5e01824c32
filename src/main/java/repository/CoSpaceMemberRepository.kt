package repository

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

/** The members of a co-space that a comment may mention (VelviTraMemberRepositoryImpl). */
interface CoSpaceMemberRepository {
    suspend fun getMembers(velviTraId: String?): List<AttentionNoteMember>?
}
