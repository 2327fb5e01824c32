package com.obnevio.cyrilin.excerpt.fragment

import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

// Waits a second, then shows the loading view on the main thread if still loading.
suspend fun EMExcerptSearchFragment.showLoading() = coroutineScope {
    delay(1000L)
    withContext(Dispatchers.Main) {
        // showContent rechecks isLoading, so a load that finished during the delay shows nothing.
        showContent()
    }
}
