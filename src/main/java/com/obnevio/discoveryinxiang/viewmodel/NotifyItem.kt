package com.obnevio.discoveryinxiang.viewmodel

/**
 * isMyChannel has no getter, but it still counts in equals and hashCode.
 */
data class NotifyItem(
    private val position: Int,
    private val isMyChannel:Boolean,
    private val fromAllChannel: Boolean
) {
    fun getItemPosition(): Int {
        return position
    }

    fun getFromAllChannelFlag(): Boolean {
        return fromAllChannel
    }
}
