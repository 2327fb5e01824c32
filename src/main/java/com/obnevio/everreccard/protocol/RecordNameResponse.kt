/*
 * Holds the recording name returned for cmd 11, as GetRecordFileNameCommand uses.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep

@Keep
data class RecordNameResponse(
    override val cmd: Int = 11,
    override val state: Int,
    val recordName: String
) : EverRecCardResponse()
