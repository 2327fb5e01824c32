/*
 * Holder for a recording status byte and the recording's file name.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

@Keep
class RecordStatusBean {
    var recordStatus: Byte = 0x5A
    var recordFileName: String = ""
}
