package com.obnevio.task.calendar.viewmodel

import android.support.v4.media.session.e_2
import com.evernote.client.AccountInfo2

/**
 * @Description: Client 供应商
 */
internal object ClientSupplier : () -> AccountInfo2 {

    /**
     * Each call delegates to e_2.b(); this object caches nothing.
     */
    override fun invoke(): AccountInfo2 {
        return e_2.b()
    }
}
