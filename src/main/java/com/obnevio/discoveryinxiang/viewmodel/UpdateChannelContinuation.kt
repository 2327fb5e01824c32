/*
 * Sends the category ids to ChannelRepository and posts SUCCESS or FAILURE to loadStatus. On
 * success, if selectedChannels has a value, it also refreshes mineChannels, positions and recent
 * ids.
 */
package com.obnevio.discoveryinxiang.viewmodel

import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.repository.ChannelRepository
import either.Either

internal suspend fun AllChannelViewModel.updateChannelContinuation(myCategoryIds: List<Int>) {
    when (val response = ChannelRepository.updateChannel(myCategoryIds)) {
        is Either.Right -> {
            this.loadStatus.postValue(ChannelViewModel2.SUCCESS)
            this.selectedChannels.getValue()?.apply {
                // Posts a shallow clone so mineChannels holds its own list, not the selected one.
                this@updateChannelContinuation.mineChannels.postValue(clone() as ArrayList<CategoryInfo>)
                updatePosition(this)
                this@updateChannelContinuation.pruneRecentIds(myCategoryIds)
            }
        }
        is Either.Left -> {
            this.loadStatus.postValue(ChannelViewModel2.FAILURE)
        }
    }
}
