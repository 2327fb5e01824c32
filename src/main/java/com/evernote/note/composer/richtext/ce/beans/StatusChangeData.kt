/*
 * Holds the progress of two tasks, convert and polish, as TaskStatus values plus result codes, and
 * answers whether each or both finished.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep
import com.obnevio.record.model.TaskStatus

@Keep
data class StatusChangeData(
        //转换状态，成功或失败
        var convertStatus: Int = TaskStatus.NOT_START.value,
        //转换状态码，当转换失败时，需要根据状态码引导购买
        var convertCode: Int = 0,
        //generate状态，成功或失败
        var polishStatus: Int = TaskStatus.NOT_START.value,
        var polishCode: Int = 0,
        //剩余时长
        var remainingDuration: String = "",
        //音频时长
        var audioDuration: String = "",
) {
    fun allTaskFinished(): Boolean {
        return convertTaskFinished() && polishTaskFinished()
    }

    fun convertTaskFinished(): Boolean {
        return convertStatus == TaskStatus.FINISHED.value
    }

    fun polishTaskFinished(): Boolean {
        return polishStatus == TaskStatus.FINISHED.value
    }

    fun hasConvertedPaywall(): Boolean {
        // True only for a FAIL status with this exact code; comparing the decimal string matches
        // integer equality, so a code of 0 or any other failure code returns false.
        return convertStatus == TaskStatus.FAIL.value && convertCode.toString() == "1108"
    }

    fun hasPolishedPaywall(): Boolean {
        return polishStatus == TaskStatus.FAIL.value && polishCode.toString() == "1004"
    }
}
