/*
 * Emits the current account's info as one item from the account manager, then completes.
 */
package com.obnevio.velvitra.request

import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object AccountInfoSubscriber:ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        emitter.onNext(AccountUtils.accountManager().currentAccount().info())
        emitter.onComplete()
    }
}
