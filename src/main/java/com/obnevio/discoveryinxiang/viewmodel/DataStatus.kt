/*
 * Carries two flags telling whether my-channel and other lists are empty.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class DataStatus(
    val myChannelEmpty: Boolean,
    val otherEmpty: Boolean
)
