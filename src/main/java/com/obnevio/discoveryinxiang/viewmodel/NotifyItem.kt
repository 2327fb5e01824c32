/*
 * Holds an item position and two channel flags, with getters for position and fromAllChannel.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class NotifyItem(
    internal val position: Int,
    internal val isMyChannel:Boolean,
    internal val fromAllChannel: Boolean
) {
    fun getItemPosition(): Int {
        return position
    }

    fun getFromAllChannelFlag(): Boolean {
        return fromAllChannel
    }
}
