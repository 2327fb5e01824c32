/*
 * A function object that returns a new ResultLiveData<CommonCode> each time it is invoked, so
 * callers never share a result holder.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.util.ResultLiveData

internal object UpdateResultFactory : () -> ResultLiveData<CommonCode> {

    override fun invoke(): ResultLiveData<CommonCode> {
        return ResultLiveData()
    }
}
