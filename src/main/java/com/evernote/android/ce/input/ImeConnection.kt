package com.evernote.android.ce.input

interface ImeConnection {

    fun getTextBeforeCursor2(length: Int): CharSequence

    fun finishComposingText2()

    fun endBatchEdit2(): Boolean

    fun deleteSurrounding(beforeLength: Int, afterLength: Int): Boolean

}
