/*
 * Counts, on the io scheduler, the rows in the current account's notes provider whose guid
 * matches, and logs failures. The count is not passed back to the caller, because the success
 * consumer discards it.
 */
package notecount

import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger

open class NoteCountQuery {
    open fun countNotesByGuid(guid: String?) {
        val source = object : SingleOnSubscribe<Int> {
            override fun subscribe(emitter: SingleEmitter<Int>) {
                // An empty guid returns without emitting, so the Single neither succeeds nor
                // fails.
                if (StringUtils2.isEmpty(guid)) {
                    return
                }
                val uri = ProviderContract.Notes.CONTENT_URI
                val selection = "guid=?"
                val selectionArgs = arrayOf(guid)
                // use closes the cursor after its count is read, and a null cursor counts as 0.
                val count = AccountUtils.accountManager().currentAccount().getProviderHelper().query(uri, null, selection, selectionArgs, null)?.use { it.count } ?: 0
                if (count > 0) {
                    emitter.onSuccess(count)
                } else {
                    // Zero matches become an error carrying a bare Throwable, which doOnError
                    // passes to the logger.
                    emitter.onError(Throwable())
                }
                emitter.onSuccess(count)
            }
        }
        RxJavaPlugins.onAssembly(SingleCreate(source))
            .subscribeOn(Schedulers.io())
            .doOnError(object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    AppLogger.log(3, null, throwable, null)
                }
            }).subscribe(object : Consumer<Int> {
                override fun accept(t: Int) { }
            }, Functions.ON_ERROR_MISSING)
    }
}
