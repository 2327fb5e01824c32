/*
 * Lazily creates one shared InstanceHolder through double-checked locking on the companion; the
 * class holds no state of its own.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
class InstanceHolder private constructor() {
    // 单例模式
    companion object HolderCompanion {
        @Volatile
        private var instance: InstanceHolder? = null

        fun getInstance(): InstanceHolder {
            return instance ?: synchronized(this) {
                instance ?: InstanceHolder().also { instance = it }
            }
        }
    }

}
