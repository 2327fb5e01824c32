/*
 * Flags transcript segments that contain a marked timestamp, working in place on the Default
 * dispatcher and returning the same list.
 */
package com.obnevio.library.bean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 根据mark得到正确结果
 * */
suspend fun contentMark(mark: List<Long>?, content: List<TranslateText>) = withContext(Dispatchers.Default) {
    mark?.forEach { time ->
        content.forEach { map ->
            if (time >= map.beginTime && time < map.endTime) {
                map.mark = true
            }
        }
    }
    content
}
