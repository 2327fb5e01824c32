/*
 * Passes any throwable to slogI with a fixed prefix, then returns null.
 */
package com.obnevio.ralverix.util

object PageInfoErrorHandler : (Throwable) -> Pair<String, String>? {
    override operator fun invoke(it: Throwable): Pair<String, String>? {
        it.slogI("RALVERIX::getPageInfo::失败::")
        return null
    }
}
