/*
 * Serves three callback roles, and the role in use decides how target is cast. refresh expects a
 * NewPaymentFragment and subscribe expects the content String, so the wrong kind of target throws
 * ClassCastException. then ignores target.
 */
package com.evernote.payment

import android.net.Uri
import callback.RefreshCallback
import com.evernote.ui.helper.DisplayUtils
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import com.koushikdutta.async.future.Future
import com.koushikdutta.async.future.SimpleFuture
import com.koushikdutta.async.future.ThenFutureCallback
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException
import java.net.InetAddress

class TempEnmlWriter(val target: Any) : RefreshCallback, SingleOnSubscribe<Uri>, ThenFutureCallback<InetAddress, Array<InetAddress>> {

    override fun refresh() {
        NewPaymentFragment.refreshPriceDisplay(target as NewPaymentFragment)
    }

    override fun then(input: Array<InetAddress>): Future<InetAddress> {
        // Yields the first resolved address; an empty array throws ArrayIndexOutOfBoundsException.
        return SimpleFuture(input[0])
    }

    override fun subscribe(e: SingleEmitter<Uri>) {
        val content = target as String
        // The millisecond timestamp keeps successive temp file names apart. A null file is
        // reported as an error rather than thrown.
        val enmlFile = DisplayUtils.createCacheFile("temp_" + System.currentTimeMillis() + ".enml", false)
        if (enmlFile == null) {
            e.onError(IOException("enmlFile is null"))
        } else {
            try {
                // use closes the writer before onSuccess, so the content is flushed when the Uri
                // is emitted. Any failure goes to onError.
                BufferedWriter(FileWriter(enmlFile)).use { it.append(content) }
                e.onSuccess(Uri.fromFile(enmlFile))
            } catch (t: Throwable) {
                e.onError(t)
            }
        }
    }
}
