/*
 * Sends a batch of status keys to the status API and turns the outcome into an AiAssistantResult.
 * handleRequest checks the token, the batch size and key normalization before any network call,
 * then posts the request under a timeout. toResult and toErrorResult map the body's error object
 * or code into typed results. Timeouts and other failures become retryable, 401 and 403 become
 * auth failures, and plain cancellation propagates.
 */
package com.obnevio.ai.assistant

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException

/**
 * Status-only client. It does not persist or interpret message content.
 */
internal class DefaultAiAssistantStatusRepository(
    private val timeoutMillis: Long = 5_000L,
    private val apiProvider: () -> AiAssistantStatusApi = AiAssistantApiProvider,
) : AiAssistantClient {

    override suspend fun handleRequest(
        authToken: String,
        items: List<AiAssistantStatusKey>,
    ): AiAssistantResult {
        if (authToken.isBlank()) {
            return AiAssistantResult.AuthFailure("Auth token is empty.")
        }

        // For example, a batch of 0 or 51 keys is rejected without a request.
        if (items.isEmpty() || items.size > 50) {
            return AiAssistantResult.InvalidRequest("Status query must contain 1..50 items.")
        }

        val normalizedItems = items.mapNotNull { it.normalized() }
        // One key that fails to normalize rejects the whole batch instead of being dropped.
        if (normalizedItems.size != items.size) {
            return AiAssistantResult.InvalidRequest("Status query contains an invalid id.")
        }

        return try {
            val response = withTimeout(timeoutMillis) {
                apiProvider.invoke().postStatus(
                    authToken,
                    AiAssistantStatusRequest(
                        items = normalizedItems.map { key ->
                            if (key.usesClientRequestId()) {
                                // Client-request keys send only that id, while other keys send
                                // session and message ids.
                                AiAssistantStatusRequestItem(
                                    clientRequestId = key.clientRequestId,
                                )
                            } else {
                                AiAssistantStatusRequestItem(
                                    sessionId = key.sessionId,
                                    assistantMessageId = key.assistantMessageId,
                                )
                            }
                        },
                    ),
                )
            }
            response.toResult()
        } catch (exception: TimeoutCancellationException) {
            AiAssistantResult.RetryableFailure(
                "Status query timed out after $timeoutMillis ms.",
                exception,
            )
        } catch (exception: CancellationException) {
            // This must follow the timeout catch, since TimeoutCancellationException is a
            // CancellationException. Rethrowing keeps coroutine cancellation from being swallowed
            // as a failure below.
            throw exception
        } catch (exception: HttpException) {
            if (exception.code() == 401 || exception.code() == 403) {
                AiAssistantResult.AuthFailure(exception.message())
            } else {
                AiAssistantResult.RetryableFailure(exception.message(), exception)
            }
        } catch (exception: Exception) {
            AiAssistantResult.RetryableFailure(
                exception.message ?: "Status query failed.",
                exception,
            )
        }
    }

    private fun AiAssistantStatusResponse.toResult(): AiAssistantResult {
        // An error object takes precedence over the code field.
        error?.let {
            return toErrorResult(it.code, it.message)
        }

        // A null code or 8200 counts as success; for example, 8401 becomes AuthFailure.
        code?.takeIf { it != 8200 }?.let {
            return toErrorResult(it, "Status query failed with code $it.")
        }

        return AiAssistantResult.Success(resolvedItems)
    }

    private fun toErrorResult(code: Int, message: String): AiAssistantResult =
        when (code) {
            // Codes other than 8400 and 8401 become retryable with no cause.
            8400 -> AiAssistantResult.InvalidRequest(message)
            8401 -> AiAssistantResult.AuthFailure(message)
            else -> AiAssistantResult.RetryableFailure(message, null)
        }
}
