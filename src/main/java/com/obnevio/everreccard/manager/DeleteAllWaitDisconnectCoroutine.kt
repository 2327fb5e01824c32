/*
 * Runs the wrapped callback when called from a suspending context.
 */
package com.obnevio.everreccard.manager

/**
 * 协程：回调结果
 *
 */
class DeleteAllWaitDisconnectCoroutine(private val onResult: () -> Unit) {
  suspend operator fun invoke() {
    onResult()
  }
}
