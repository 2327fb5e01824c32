package repository

import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

/** The user's recent contacts that a comment may mention (RecentContactsRepositoryImpl). */
interface RecentContactsRepository {
    suspend fun getContacts(): List<AttentionNoteMember>?
}
