/*
 * Each call returns a new MutableLiveData that starts at the descending sort order.
 */
package com.obnevio.everscan.audiolist

import androidx.lifecycle.MutableLiveData

internal object SortLiveDataFactory : () -> MutableLiveData<AudioModel.SortOrder> {
    override fun invoke() = MutableLiveData<AudioModel.SortOrder>(AudioModel.SortOrder.DESC)
}
