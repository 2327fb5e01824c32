/*
 * One sync unit: size, timeout, activity and completion state, and a start call that reports to a
 * SyncCallback.
 */
package com.obnevio.everscan.sync2

interface SyncOperation {

    fun getSize(): Long

    fun getTimeout(): Long

    fun isActive(): Boolean

    fun isCompleted(): Boolean

    fun getId(): String

    fun setTimeout(timeout: Long)

    fun startSync(callback: SyncCallback)

}
