/*
 * Exposes FileLogTree.shrinkFile for the given tree as an Rx Action.
 */
package com.evernote.android.arch.log

internal class ShrinkAction(private val log: FileLogTree) : io.reactivex.functions.Action {
    override fun run() {
        FileLogTree.shrinkFile(log)
    }
}
