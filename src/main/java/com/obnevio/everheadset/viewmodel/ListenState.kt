package com.obnevio.everheadset.viewmodel

import androidx.lifecycle.LiveData
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment

/**
 * Applies every state the fragment's stateModel posts to its views through [ListenStateObserver],
 * for as long as the fragment lives. stateModel must be assigned first.
 */
@Suppress("UNCHECKED_CAST")
fun SoldeLioTranslateFragment.listenState() {
    (stateModel.stateLiveData as LiveData<Pair<ContentState, Any>>).observe(this, ListenStateObserver(this))
}
