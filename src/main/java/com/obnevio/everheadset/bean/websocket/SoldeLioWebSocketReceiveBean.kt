/*
 * Serializable received message made of a uuid and an optional list of segments; each segment
 * carries begin and end times, result text, a final flag and optional words with frame bounds and
 * a type.
 */
package com.obnevio.everheadset.bean.websocket

import androidx.annotation.Keep
import java.io.Serializable

/**
 * websocket返回体
 */

@Keep
data class SoldeLioWebSocketReceiveBean(var uuid : String,var segmentList: List<Segment>?) : Serializable {
    data class Segment(var beginTime : Long,var endTime : Long, var result : String, var finalStatus : Boolean, var wordList: List<Word>?) : Serializable {
        /**
         * The four-argument form leaves wordList null, so readers must handle a segment without
         * words.
         */
        constructor(beginTime: Long, endTime: Long, result: String, finalStatus: Boolean) : this(beginTime, endTime, result, finalStatus,null)
    }

    @Keep
    data class Word(var startFrame : Long,var endFrame : Long,var type : Int,var word : String) : Serializable
}
