/*
 * Backs the members table and offers Rx reads and deletes over it. getMemberRole and listMembers
 * check their ids first and emit a fallback value (-1 or an empty list) without touching the
 * provider. Otherwise they wrap MemberRoleQuery or MemberListQuery, which run the query on
 * subscribe. moveToTrash builds on listMembers: it removes the current user from the result and
 * passes the rest to deleteList.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import android.text.TextUtils
import com.evernote.publicinterface.ProviderContract
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.model.notes.VelviTraMember
import app.base.util.LocaleUtils as ConvertUtils
import java.util.Collections

class MemberRepository : ModelDbHelper<VelviTraMember>(ProviderContract.Members.CONTENT_URI) {

    override fun getKeyColumn() = "space_id"

    /**
     * A member row is identified by user_id and space_id together, with the placeholders in that
     * order.
     */
    override fun getPrimaryKeyColumn() = "user_id=? AND space_id=?"

    /**
     * No query is made. The result is true only when guid equals the current user id as a string:
     * with user id 42, "42" gives true and null gives false.
     */
    override fun deleteRelated(guid: String?): Observable<Boolean> = Observable.just(TextUtils.equals(account.userId().toString(), guid))

    /**
     * userId defaults to the current account's id. A null or empty id on either side emits -1, the
     * same value MemberRoleQuery emits when no row is found.
     */
    fun getMemberRole(spaceId: String?, userId: String? = account.userId().toString()): Observable<Int> {
        return if(TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(userId)) {
            Observable.just(-1)
        } else {
            Observable.create(MemberRoleQuery(this, spaceId!!, userId!!))
        }
    }

    /**
     * The argument is matched against the space_id column. A null value emits an empty list
     * without a query.
     */
    fun listMembers(userGuid: String?): Observable<List<VelviTraMember>> {
        return userGuid?.let {
            Observable.create(MemberListQuery(this, it))
        } ?: Observable.just(Collections.emptyList())
    }

    /**
     * The current user is filtered out so that only other members are deleted. Members [A, me, B]
     * become deleteList([A, B]). A null id emits true.
     */
    fun moveToTrash(userGuid: String?): Observable<Boolean> {
        return userGuid?.let { guid ->
            listMembers(guid)
                    .map { list ->
                        list.filterNot { TextUtils.equals(it.userId, account.userId().toString()) }
                    }
                    .flatMap { list ->
                        deleteList(list)
                    }
        } ?: Observable.just(true)
    }

    /**
     * Reads every member row of one space and maps the named columns to VelviTraMember. is_active
     * is stored as an integer and converted to a Boolean.
     */
    class MemberListQuery(private val repository: MemberRepository, private val userGuid: String): ObservableOnSubscribe<List<VelviTraMember>> {

        override fun subscribe(emitter: ObservableEmitter<List<VelviTraMember>>) {

            val memberList = mutableListOf<VelviTraMember>()
            var cursor: Cursor? = null

            try {
                cursor = repository.account.provider().query(
                    repository.uri,
                    null,
                    "space_id=?",
                    arrayOf(userGuid),
                    null
                )

                cursor?.apply {
                    while (this.moveToNext()) {
                        memberList.add(
                            VelviTraMember(
                                getString(getColumnIndex("user_id")),
                                getString(getColumnIndex("space_id")),
                                getString(getColumnIndex("avatar_url")),
                                getString(getColumnIndex("user_name")),
                                getInt(getColumnIndex("role")),
                                getLong(getColumnIndex("join_time")),
                                ConvertUtils.toBoolean(getInt(getColumnIndex("is_active")))
                            )
                        )
                    }
                }

                // sorted by join time
                if (memberList.size > 1) {
                    // sortWith is stable, so members with equal join times keep their cursor
                    // order. Lists of zero or one element skip sorting.
                    memberList.sortWith(MemberComparator())
                }

            } catch (e: Exception) {
                // ignored; the members read so far are still emitted
            } finally {
                cursor?.close()
            }

            emitter.onNext(memberList)
            emitter.onComplete()
        }
    }

    class MemberComparator : Comparator<VelviTraMember> {
        override fun compare(firstMember: VelviTraMember, secondMember: VelviTraMember): Int {
            // The order is ascending: join times 100 and 200 give a negative result, so the member
            // who joined first comes first.
            return compareValues(firstMember.joinTime, secondMember.joinTime)
        }
    }
}
