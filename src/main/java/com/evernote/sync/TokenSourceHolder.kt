package com.evernote.sync

/**
 * Holds a [TemporaryTokenSource].
 */
interface TokenSourceHolder {
    /**
     * The [TemporaryTokenSource] held by this object.
     */
    val tokenSource: TemporaryTokenSource
}
