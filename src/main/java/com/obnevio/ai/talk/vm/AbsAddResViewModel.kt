/*
 * Backs a searchable list: search keys are debounced, and each key yields a list, the full list
 * when the key is empty or a search otherwise, which is posted to results. requestRes loads the
 * full list directly. Subclasses supply both loaders as suspend lambdas that are obtained and then
 * run in the same coroutine. Keyboard visibility and bottom height from window insets go to
 * imeState.
 */
package com.obnevio.ai.talk.vm

import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

abstract class AbsAddResViewModel<T> : ViewModel() {

    val results = MutableLiveData<List<T>>()
    val imeState: MutableLiveData<Pair<Boolean, Int>> by lazy { MutableLiveData() }

    fun handleSearchFlow(searchFlow: Flow<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            searchFlow
                .debounce(200) // 延迟 200 ms
                .flatMapLatest { key ->
                    flow {
                        onKeyChanged(key)
                        // The first call obtains the loader lambda and the trailing call runs it.
                        emit(if (key.isNotEmpty()) searchResults(key)() else fetchResults()())
                    }.catch { results.postValue(listOf()) }
                }
                .collect { results.postValue(it) }
        }
    }

    fun onWindowInsetsChanged(insets: WindowInsetsCompat?) {
        insets ?: return
        viewModelScope.launch {
            val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            imeState.postValue(Pair(isVisible, height))
        }
    }

    fun requestRes() {
        viewModelScope.launch(Dispatchers.IO) { results.postValue(fetchResults()()) }
    }

    abstract suspend fun fetchResults(): suspend CoroutineScope.() -> List<T>

    abstract suspend fun searchResults(key: String): suspend CoroutineScope.() -> List<T>

    open suspend fun onKeyChanged(key: String) {}
}
