package com.evernote.android.arch.log

// Stack frames of these classes and packages are skipped when looking for the caller.
internal object LogCallerFilter {
    val ignoredClassNames = arrayOf(
            logging3.Timber::class.java.name,
            logging3.Tree::class.java.name,
            Thread::class.java.name,
            "dalvik.system.VMStack")

    /**
     * Frames of classes sitting directly in this log package are skipped, so wrapping trees never
     * become the tag.
     */
    val loggerPackageNames = with(CallerTagTree::class.java.`package`?.name ?: "") {
        arrayOf(this)
    }
}
