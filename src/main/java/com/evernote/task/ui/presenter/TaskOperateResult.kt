/*
 * Holds the outcome of a task operation as a success flag plus a code from the private constants,
 * with factories for common outcomes and checks derived from the code. Only succeeded and
 * alreadyConverted set isSuccess to true. canceled uses code 2, which makes enableRefresh return
 * false.
 */
package com.evernote.task.ui.presenter

import androidx.annotation.Keep

@Keep
data class TaskOperateResult(val isSuccess: Boolean, val code: Int = 0) {

    companion object {

        private const val CODE_SUCCESS = 0

        private const val CODE_FAIL = 1

        private const val CODE_CANCEL = 2

        //任务已转换为笔记
        private const val CODE_CONVERT_SUCCESS = 3

        //任务转换笔记失败
        private const val CODE_CONVERT_FAIL = 4

        //任务已经转换过
        private const val CODE_ALREADY_CONVERT = 5

        fun failed(): TaskOperateResult {
            return TaskOperateResult(false, CODE_FAIL)
        }

        fun canceled(): TaskOperateResult {
            return TaskOperateResult(false, CODE_CANCEL)
        }

        fun alreadyConverted(): TaskOperateResult {
            return TaskOperateResult(true, CODE_ALREADY_CONVERT)
        }

        fun succeeded(): TaskOperateResult {
            return TaskOperateResult(true, CODE_SUCCESS)
        }
    }

    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode and
     * copy.
     */
    var convertGenerateRuleGuids: List<String>? = null

    val isConvertSuccess: Boolean
        get() = code == CODE_CONVERT_SUCCESS

    val isConvertFail: Boolean
        get() = code == CODE_CONVERT_FAIL

    val isConvertAlready: Boolean
        get() = code == CODE_ALREADY_CONVERT

    val isCanceled: Boolean
        get() = code == CODE_CANCEL

    fun isSuccessful(): Boolean {
        return isSuccess
    }

    /**
     * True only for codes 3 and 4, which none of the factories here produce.
     */
    fun pendingOperate(): Boolean {
        return isConvertSuccess || isConvertFail
    }

    fun enableRefresh(): Boolean {
        return !isCanceled
    }

}
