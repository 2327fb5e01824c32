/*
 * Turns a VelviTra member list into the homepage decision: more than one member counts as
 * available, while one or none sends available=false.
 */
package com.obnevio.share.dialog

import io.reactivex.Observer as ReactiveObserver
import io.reactivex.disposables.Disposable

class VelviTraMembersObserver(private val guid: String) : ReactiveObserver<Any> {

    override fun onNext(t: Any) {
        val list = t as List<*>
        ShareNoteDialog
            .updateHomepageVisibility(guid, list.size > 1)
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

}
