/*
 * Neither hook takes arguments, so implementers learn only which outcome happened.
 */
package com.obnevio.everscan.ui

/**
 * 成功与失败的回调
 */
interface ScanCallback2 {
    fun onSuccess()

    fun onFailure()
}
