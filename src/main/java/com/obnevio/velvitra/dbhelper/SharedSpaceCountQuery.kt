/*
 * Counts the current user's active spaces that have more than one active member. The SQL
 * inner-joins each active owned space to its active member rows and groups by space guid. This
 * yields one member count per space, and a space with no active members yields no row at all. The
 * counts are appended to countList before filtering.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref

class SharedSpaceCountQuery(private val mCursor: Ref.ObjectRef<Cursor?>, private val repository: VelviTraDbHelper, private val countList: ArrayList<Int>): ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {

        try {
            val userId = repository.account.info().userId()
            val rawQuery = repository.account.databaseHelper.readableDatabase.rawQuery(
                "SELECT COUNT(co_space.guid) AS shared_space_count FROM co_space JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 WHERE co_space.owner_user_id=? AND co_space.is_active=1 GROUP BY co_space.guid;",
                arrayOf(userId.toString())
            )

            mCursor.element = rawQuery
            if (rawQuery != null) {
                // Counts are appended rather than replacing the list's contents, so values already
                // in countList are counted too.
                while (rawQuery!!.moveToNext()) countList.add(rawQuery.getInt(rawQuery.getColumnIndex("shared_space_count")))
            }
        } catch (e: Exception) {
            // ignored; the counts read so far are still used
        } finally {
            mCursor.element?.close()
        }

        // A space with only one active member is left out: counts [1, 3, 2] filter to [3, 2] and
        // emit 2.
        val sharedList = countList.filter { it > 1 }

        emitter.onNext(sharedList.size)
        emitter.onComplete()
    }
}
