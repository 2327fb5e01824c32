/*
 * A generic two-outcome callback: a typed value on success, a message on failure.
 */
package com.obnevio.everheadset.helper

interface Callback<T> {
    fun onSuccess(data: T)
    fun onFailure(msg: String)
}
