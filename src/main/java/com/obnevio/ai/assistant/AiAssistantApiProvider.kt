/*
 * Hands out an AiAssistantStatusApi created from the shared Retrofit instance.
 */
package com.obnevio.ai.assistant

import com.obnevio.retrofit.manager.RetrofitManager

internal object AiAssistantApiProvider : () -> AiAssistantStatusApi {
    override fun invoke(): AiAssistantStatusApi {
        val retrofitManager = RetrofitManager.getInstance()
        // Reset when no Retrofit exists, so the assertion below has one to create from.
        if (retrofitManager.retrofit == null) {
            retrofitManager.reset()
        }

        return retrofitManager.retrofit!!.create<AiAssistantStatusApi>(
            AiAssistantStatusApi::class.java
        )
    }
}
