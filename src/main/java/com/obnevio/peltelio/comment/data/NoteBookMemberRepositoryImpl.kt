/*
 * Loads a notebook's members. getMembers returns null for a null guid, for no network, for a
 * timeout or for any error. Otherwise it fetches the notebook's shares in a NotebookSharingSession
 * and passes their memberships to buildMembers. buildMembers gives each membership a name taken
 * from the notebook's shared-notebook records, matched by recipient user id.
 */
package com.obnevio.peltelio.comment.data

import android.content.Context

import app.model2.UserMembership
import app.share.source.ShareSource

import com.evernote.client.Account2
import com.evernote.sharing.NewSharingPresenter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.notebook.NotebookSharingSession
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

import repository.NoteBookMemberRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

import logging3.Timber as Logger

class NoteBookMemberRepositoryImpl(
    val applicationContext: Context,
    val account: Account2
) : NoteBookMemberRepository {
    override suspend fun getMembers(
        notebookGuid: String?,
        isLinked: Boolean
    ): List<AttentionNoteMember>? {
        if (notebookGuid == null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - 【NoteBookMemberRepositoryImpl】【getMembers】: notebookGuid is null!")
            }
            return null
        }
        // Returns early without opening a session when the device has no reachable network.
        if (DisplayUtils.isNetworkUnreachable(applicationContext)) {
            return null
        }
        return try {
            // The fetch is capped at 5000 ms; on timeout withTimeout throws, and the outer catch
            // turns that into null.
            withTimeout(5000L) {
                GlobalScope.async {
                    try {
                        val session =
                            NotebookSharingSession(applicationContext, account, notebookGuid, isLinked)
                        val restrictions = session.fetchNotebookShares()
                        buildMembers(restrictions?.memberships, session)
                    } catch (nullPointerException: NullPointerException) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_PIN] - 【NoteBookMemberRepositoryImpl】【getMembers】: type judgement error $nullPointerException")
                        }
                        null
                    }
                }.await()
            }
        } catch (e: Throwable) {
            // Any other failure, including the timeout, is logged with its throwable and reported
            // as null.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "【NoteBookMemberRepositoryImpl】【getMembers】:  error $e")
            }
            null
        }
    }

    companion object {
        private inline fun buildMembers(
            userMembers: List<UserMembership>?,
            session: NotebookSharingSession
        ): List<AttentionNoteMember>? {
            val details = session.notebookDetails
            val shareList = details.sharedNotebooks
            // Shares without a recipient username are dropped. If two shares have the same
            // recipient id, toMap keeps the last one, and a null share list gives an empty map.
            val userNameMap =
                shareList?.filter { it.recipientUsername != null }?.map {
                    Pair(it.recipientUserId, it.recipientUsername)
                }?.toMap() ?: emptyMap()

            // Null memberships give a null list, not an empty one. A membership whose recipient id
            // has no entry in the map gets "" as its name.
            val list = userMembers?.map {
                AttentionNoteMember(
                    userNameMap[it.recipientUserId] ?: "",
                    it.displayName ?: "",
                    it.recipientUserId,
                    session.resolveUserName(it),
                    ShareSource.NOTEBOOK_MEMBER,
                    NewSharingPresenter.SharingPrivilege.UNSHARE
                )
            }
            return list
        }
    }
}
