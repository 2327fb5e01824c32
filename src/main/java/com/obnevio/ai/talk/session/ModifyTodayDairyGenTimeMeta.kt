/*
 * Command meta for MODIFY_TODAY_DAIRY_GEN_TIME that holds only the new genTime. toString lists
 * both fields.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ModifyTodayDairyGenTimeMeta(
        override val cmdType: String = "MODIFY_TODAY_DAIRY_GEN_TIME",
        val genTime: Long
) : CmdMeta() {
    override fun toString(): String {
        return "ModifyTodayDairyGenTimeMeta(cmdType=$cmdType, genTime=$genTime)"
    }
}
