package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCountRunnable2Test {

    @Test
    fun aNullResultIsReportedAsAnError() {
        val errors = mutableListOf<ApiErrors.ApiError>()
        val callback = object : RetryHandler {
            override fun onError(error: ApiErrors.ApiError) { errors.add(error) }
            override fun cancel() {}
        }

        UpdateCountRunnable2(Ref.ObjectRef(), VelviTraManager(), callback).run()

        assertEquals(1, errors.size)
    }
}
