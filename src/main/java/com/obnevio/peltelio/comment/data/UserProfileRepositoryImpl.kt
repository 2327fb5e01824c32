/*
 * Keeps ProfileInfoCache filled with user nicknames and avatars from three sources: a batched
 * remote query, direct saves, and the messaging manager's user info map. saveProfile also records
 * the id in savedUserIds, and clear keeps only those ids in the cache.
 */
package com.obnevio.peltelio.comment.data

import com.evernote.client.Account2
import com.obnevio.ralverix.database.QuerySubscriber
import com.obnevio.peltelio.comment.data.entity.UserProFiles
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.profile.ProfileInfoCache
import repository.UserProfileRepository

class UserProfileRepositoryImpl(private val account: Account2) : UserProfileRepository {

    /**
     * The function returns as soon as the batches are subscribed. Results land in the cache later
     * on the main thread, and a failing batch is replaced by an empty stream, so errors are
     * silently dropped.
     */
    override suspend fun fetchUserProfiles(userIds: List<Int>) {
        // Profiles are requested in batches of at most nine ids
        val userIdsLists = userIds.chunked(9)
        for (idsList in userIdsLists) {
            Observable.create<UserProFiles>(QuerySubscriber(idsList, 2) as ObservableOnSubscribe<UserProFiles>)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty<UserProFiles>())
                .subscribe { proFiles: UserProFiles ->
                    proFiles.data.filter { it.nickname != null }.forEach { data ->
                        ProfileInfoCache.putProfile(data.userId, data.nickname!!, data.avatarUrl)
                    }
                }
        }
    }

    /** The users whose profiles were given to saveProfile, which clear keeps. */
    private val savedUserIds = java.util.concurrent.ConcurrentHashMap.newKeySet<Int>()

    override fun saveProfile(userId: Int, nickname: String, avatarUrl: String?) {
        savedUserIds.add(userId)
        ProfileInfoCache.putProfile(userId, nickname, avatarUrl)
    }

    /**
     * Every cached profile not passed through saveProfile is removed, including ones added by
     * fetchUserProfiles or syncAllContacts.
     */
    override fun clear() {
        ProfileInfoCache.retainOnly(savedUserIds)
    }

    override fun syncAllContacts() {
        account.messagingManager.userInfos()?.let { usersInfo ->
            for (i in 0 until usersInfo.size()) {
                val userId = usersInfo.keyAt(i)
                val userInfo = usersInfo[userId]
                ProfileInfoCache.putProfile(
                    userId,
                    userInfo.first ?: "",
                    userInfo.second
                )
            }
        }
    }
}
