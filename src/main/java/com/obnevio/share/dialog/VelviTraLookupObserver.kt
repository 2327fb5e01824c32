/*
 * Receives the notebook lookup started by the share dialog's show. An empty first element of the
 * pair sends available=false to updateHomepageVisibility. Otherwise that element is used as the
 * VelviTra guid, whose members are listed and judged by VelviTraMembersObserver. Errors and
 * completion are ignored.
 */
package com.obnevio.share.dialog

import android.text.TextUtils
import com.obnevio.velvitra.dbhelper.MemberRepository
import io.reactivex.Observer as ReactiveObserver
import io.reactivex.disposables.Disposable

class VelviTraLookupObserver(private val guid: String) : ReactiveObserver<Any> {
    override fun onNext(t: Any) {
        val pair = t as Pair<*, *>
        if (TextUtils.isEmpty(pair.first as CharSequence?)) {
            ShareNoteDialog
                .updateHomepageVisibility(guid, false)
        } else {
            val velviTraGuid = pair.first as String
            val dao = MemberRepository()
            dao.listMembers(velviTraGuid)
                .subscribe(VelviTraMembersObserver(guid))
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

}
