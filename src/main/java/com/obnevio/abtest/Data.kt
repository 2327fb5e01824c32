/*
 * Holds one test's server assignment, cached as JSON by AbTest; status holds an ExperimentStatus
 * ordinal, and any other value makes both checks false.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class Data(
    // 测试的id
    val testGuid: String,
    // 该测试的触发频率
    val frequency: Long,
    // 用户所被分到的实验组
    val group: Group?,
    // 该测试的开始时间
    val startTime: String,
    // 该测试的结束时间
    val endTime: String,
    // 该测试的状态
    val status: Int,
    // 数据版本号
    val dataVersion: Long
) {
    fun isTestAborted(): Boolean {
        return status == ExperimentStatus.NOT_AVAILABLE.ordinal
    }

    fun isTestAvailable(): Boolean {
        return status == ExperimentStatus.NORMAL.ordinal
    }
}
