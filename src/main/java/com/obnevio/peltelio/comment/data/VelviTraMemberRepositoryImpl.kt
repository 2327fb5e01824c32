/*
 * Reads a co-space's members from the local member store on the IO dispatcher and turns them into
 * AttentionNoteMember entries marked as co-space members with the unshare privilege; a null id
 * returns null.
 */
package com.obnevio.peltelio.comment.data

import app.share.source.ShareSource

import com.evernote.client.Account2
import com.evernote.sharing.NewSharingPresenter
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

import repository.CoSpaceMemberRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VelviTraMemberRepositoryImpl(
    val velviTraMemberHelper: MemberRepository,
    account: Account2
) : CoSpaceMemberRepository {
    override suspend fun getMembers(velviTraId: String?): List<AttentionNoteMember>? {
        if (velviTraId == null) {
            return null
        }
        return withContext(Dispatchers.IO) {
            // blockingFirst blocks the IO thread until the first list arrives, or gives an empty
            // list if the stream completes first. Members with a null user id are dropped, so the
            // !! below never sees null.
            velviTraMemberHelper.listMembers(velviTraId).blockingFirst(emptyList()).filter {
                it.userId != null
            }.map {
                AttentionNoteMember(
                    it.userName ?: "",
                    "",
                    it.userId!!.toInt(),
                    it.avatarUrl,
                    ShareSource.CO_SPACE_MEMBER,
                    NewSharingPresenter.SharingPrivilege.UNSHARE
                )
            }
        }
    }
}
