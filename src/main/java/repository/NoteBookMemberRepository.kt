package repository

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

/** The members of a notebook that a comment may mention (NoteBookMemberRepositoryImpl). */
interface NoteBookMemberRepository {
    suspend fun getMembers(notebookGuid: String?, isLinked: Boolean): List<AttentionNoteMember>?
}
