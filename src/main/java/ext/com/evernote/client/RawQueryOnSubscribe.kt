/*
 * Emits the first column of each row of a raw SQL query as an integer, then completes or reports
 * the error.
 */
package ext.com.evernote.client

import com.evernote.client.Account2 as AppAccount
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RawQueryOnSubscribe<T> constructor(private val account: AppAccount, private val sql: String) : ObservableOnSubscribe<Int> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        try {
            // use closes the cursor on every path; an empty cursor emits nothing and the stream
            // just completes.
            account.database.writableDatabase.rawQuery(sql, emptyArray()).use { cursor ->
                if (cursor != null && cursor.count != 0) {
                    // Reading stops early once the subscriber disposes.
                    while (cursor.moveToNext() && !emitter.isDisposed) {
                        emitter.onNext(cursor.getInt(0))
                    }
                }
            }
        } catch (error: Throwable) {
            emitter.tryOnError(error)
        } finally {
            // After tryOnError the emitter reports disposed, so completion follows only a read
            // that did not throw.
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }
}
