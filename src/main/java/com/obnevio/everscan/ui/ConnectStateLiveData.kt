/*
 * One shared LiveData for the whole process, holding connection flags by key. Each updateState
 * writes into the same concurrent map and posts that same map instance, so observers always see
 * the latest flags for all keys, and rapid updates may reach them as one.
 */
package com.obnevio.everscan.ui

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

object ConnectStateLiveData : MutableLiveData<Map<String, Boolean>>() {
    private val connectStates by lazy {
        ConcurrentHashMap<String, Boolean>()
    }

    fun updateState(key: String, connectState: Boolean) {
        val states = connectStates
        states[key] = connectState
        postValue(states)
    }
}
