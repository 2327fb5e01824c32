/*
 * Keeps the HomeFragment's card header in step with the connection state.
 */
package com.obnevio.home.fragment

import com.obnevio.everreccard.manager.EverRecCardManager

import kotlinx.coroutines.flow.collectLatest

internal suspend fun HomeFragment.`homeFragmentConnectionDialogLambda`() {
    (EverRecCardManager.instanceOrNull()
        ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)"))
        .connectionStateFlow()
        .collectLatest {
            // collectLatest cancels an unfinished refresh when a newer state arrives.
            updateEverRecCardHeader()
        }
}
