/*
 * Exception that carries an integer error code beside its message, which is also handed to
 * Exception.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.annotation.Keep

@Keep
data class GetFontException(
    val errorCode: Int,
    val errorMsg: String
) : Exception(errorMsg) {
    
    companion object{
        const val MATERIAL_RECEIVE_DATA_EMPTY = 1
    }
    
}
