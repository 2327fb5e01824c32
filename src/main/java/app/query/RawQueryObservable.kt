/*
 * Emits the first column of every row of a raw SQL query, read as an integer, and stops early once
 * the subscriber disposes.
 */
package app.query

import com.evernote.client.Account2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RawQueryObservable<T : Any> constructor(private val account: Account2, private val query: String)
    : ObservableOnSubscribe<T> {

    override fun subscribe(emitter: ObservableEmitter<T>) {
        try {
            val help = account.databaseHelper
            val cursor = help.writableDatabase.rawQuery(query, arrayOf())
            cursor.use {
                // use closes the cursor on every path, including a zero-row result, where nothing
                // is emitted before completion.
                if (cursor?.count != 0) {
                    while (cursor?.moveToNext() == true && !emitter.isDisposed) {
                        // The getInt result is cast unchecked to T; rawQueryCount subscribes with
                        // T as Int.
                        emitter.onNext(cursor.getInt(0) as T)
                    }
                }
            }
        } catch (throwable: Throwable) {
            // tryOnError delivers the error only while the emitter is live and disposes it
            // afterward, so the finally block then skips onComplete.
            emitter.tryOnError(throwable)
        } finally {
            // Completes after normal iteration; skipped if the subscriber disposed or an error was
            // already delivered.
            if (!emitter.isDisposed) emitter.onComplete()
        }
    }
}
