/*
 * Fetches the account's recently contacted users from the service's fetchContactedUserList
 * endpoint and turns them into AttentionNoteMember entries. getContacts builds the request on the
 * IO dispatcher and suspends until ContactedUsersCallback resumes it. mapContactedUsers converts
 * the response bean into members tagged as recent contacts with UNSHARE privilege.
 */
package com.obnevio.peltelio.comment.data

import com.evernote.client.Account2
import com.evernote.sharing.NewSharingPresenter
import com.evernote.util.AccountUtils
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import device.DeviceInfo
import interceptor.AppEventBusHolder
import httprequest.ApiRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import app.share.source.ShareSource as MemberSource
import repository.RecentContactsRepository
import kotlin.coroutines.suspendCoroutine

class RecentContactsRepositoryImpl(val account: Account2) : RecentContactsRepository {

    override suspend fun getContacts(): List<AttentionNoteMember>? {
        return withContext(Dispatchers.IO) {
            val apiRequest: ApiRequest = AppEventBusHolder.getInstance().newRequest()
            apiRequest.tag(this)
            // The host comes from the account passed to the constructor, but the token on the next
            // line comes from whichever account is current in the account manager.
            apiRequest.url("${account.accountInfo.serviceUrl()}" + "/third/profile/fetchContactedUserList")
            apiRequest.addParam("token", AccountUtils.accountManager().currentAccount().accountInfo.authToken())
            apiRequest.addParam("userAgent", DeviceInfo.getUserAgent())
            apiRequest.addParam("userId", account.userId().toString())
            // Only the first page of at most 50 contacts is requested, so later contacts never
            // reach the caller.
            apiRequest.addParam("offset", "0")
            apiRequest.addParam("pageSize", "50")
            // The coroutine stays suspended until the callback resumes the continuation, so
            // getContacts returns or throws whatever the callback passes back.
            suspendCoroutine { continuation ->
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "\u3010RecentContactsRepositoryImpl\u3011\u3010executeHttp\u3011: $apiRequest"
                    )
                }
                apiRequest.execute(ContactedUsersCallback(continuation, this@RecentContactsRepositoryImpl))
            }
        }
    }

    companion object {
        @JvmStatic
        fun mapContactedUsers(
            repositoryImpl: RecentContactsRepositoryImpl,
            fetchContactedUserList: FetchContactedUserList
        ): List<AttentionNoteMember>? = fetchContactedUserList.data?.contactedUsers?.filter {
            // Contacts without a userId are dropped here, which is why the map below can use !! on
            // userId. A missing data or contactedUsers yields null rather than an empty list.
            it.userId != null
        }?.map { bean ->
            AttentionNoteMember(
                bean.nickName.orEmpty(),
                bean.email.orEmpty(),
                bean.userId!!.toInt(), bean.iconUrl, MemberSource.RECENT_CONTACTS,
                NewSharingPresenter.SharingPrivilege.UNSHARE
            )
        }
    }

}
