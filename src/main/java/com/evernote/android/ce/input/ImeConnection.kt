/*
 * Declares the editor calls for reading text before the cursor, restarting input and deleting
 * text.
 */
package com.evernote.android.ce.input

interface ImeConnection {

    fun getTextBeforeCursorNoFlush(length: Int): CharSequence

    fun restartInput()

    fun sendDeleteKey(): Boolean

    fun deleteSurrounding(beforeLength: Int, afterLength: Int): Boolean

}
