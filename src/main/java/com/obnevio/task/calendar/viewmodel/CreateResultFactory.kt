/*
 * A function object that returns a new ResultLiveData<CommonCode> on each call, so no result
 * holder is shared between callers.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.util.ResultLiveData

internal object CreateResultFactory : () -> ResultLiveData<CommonCode> {

    override fun invoke(): ResultLiveData<CommonCode> {
        return ResultLiveData()
    }
}
