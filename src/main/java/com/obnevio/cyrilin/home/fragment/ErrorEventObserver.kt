/*
 * Shows each non-null error message as a toast and logs it first; a null message is ignored, with
 * no log line and no toast.
 */
package com.obnevio.cyrilin.home.fragment

import com.evernote.util.ToastUtils
import logging3.Timber as Logger

internal class ErrorEventObserver(private val homeFragment: CyriLinHomeFragment) : (String?) -> Unit {
    override operator fun invoke(sub: String?) {
        if (sub != null) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} mErrorEvent error=$sub")
            // 发起错误提示Toast
            ToastUtils.show(sub, 1)
        }
    }
}
