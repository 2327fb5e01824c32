/*
 * Serializable real-time result made of a uuid and a nullable list of segments, each with begin
 * and end times, result text, a finalStatus flag and a nullable word list. The four-argument
 * Segment constructor leaves wordList null.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class WebSocketReceiveRealTimeBean(var uuid: String, var segmentList: MutableList<Segment>?) : Serializable {
    data class Segment(var beginTime: Long, var endTime: Long, var result: String, var finalStatus: Boolean,
                       var wordList: MutableList<Word>?) : Serializable {

        constructor(beginTime: Long, endTime: Long, result: String,
                    finalStatus: Boolean) : this(beginTime, endTime, result, finalStatus, null)
    }
    @Keep
    data class Word(var startFrame: Long, var endFrame: Long, var type: Int, var word: String) : Serializable
}
