package com.obnevio.task.calendar.viewmodel

import com.evernote.client.AccountInfo2

/**
 * @Description: Client 供应商
 */
internal object ClientSupplier : () -> AccountInfo2 {

    /**
     * Each call delegates to com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo(); this object caches nothing.
     */
    override fun invoke(): AccountInfo2 {
        return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo()
    }
}
