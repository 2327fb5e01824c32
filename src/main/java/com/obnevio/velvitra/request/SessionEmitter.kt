/*
 * Emits the current account's session helper as a single item and then completes. Because the
 * lookup runs at subscribe time, each subscription reads the account as it is then.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

//获取session

class SessionEmitter(val owner: VelviTraMemberRequestManager): ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "获取session onNext")
        }

        val account = AccountUtils.accountManager().account
        val session = account.getSessionHelper()
        emitter.onNext(session)
        emitter.onComplete()
    }
}
