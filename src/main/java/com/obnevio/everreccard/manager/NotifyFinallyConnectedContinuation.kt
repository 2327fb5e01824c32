/*
 * Forwards a suspending call to the manager's notifyFinallyConnected.
 */
package com.obnevio.everreccard.manager

/**
 * notifyFinallyConnected 的协程
 *
 */
class NotifyFinallyConnectedContinuation(private val manager: EverRecCardManager) {
  suspend operator fun invoke() {
    manager.notifyFinallyConnected()
  }
}
