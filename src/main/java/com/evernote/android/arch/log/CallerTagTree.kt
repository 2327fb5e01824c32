/*
 * Forwards every log call to a delegate tree. When no tag is given, it derives one from the
 * current stack: the first frame whose class is not in LogCallerFilter's ignored names and
 * packages supplies its simple class name. If no frame qualifies, the tag stays null.
 */
package com.evernote.android.arch.log

import android.os.Build
import logging3.Tree

/**
 * Calculates a tag automatically for every log message based on the caller.
 */
internal class CallerTagTree(private val delegate: Tree) : Tree() {

    override fun writeLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        val safeTag = tag ?: getSafeTag()
        delegate.log(priority, safeTag, throwable, message)
    }

    private fun getSafeTag() =
            Thread.currentThread().stackTrace.firstOrNull { element ->
                element.className !in LogCallerFilter.ignoredClassNames &&
                        element.className.substringBeforeLast('.') !in LogCallerFilter.loggerPackageNames
            }?.run {
                // Cutting at '$' makes inner classes and lambdas report their outer class, e.g.
                // "com.x.Foo$run$1" becomes "Foo".
                className
                        .substringBefore('$')
                        .substringAfterLast('.')
                        .let { className ->
                            when {
                                className.length <= 3 -> className + '-'.toString() + lineNumber
                                // Before API 24, Android log tags are limited to 23 characters, so
                                // longer names are truncated there.
                                className.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N ->
                                    className.substring(0, 23)
                                else -> className
                            }
                        }
            }
}
