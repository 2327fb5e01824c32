package com.obnevio.discoveryinxiang.model

/**
 * Event posted when the tags header or the all-channel button is tapped; the hub fragment answers
 * it by opening the all-channel page.
 */
class AllChannelBean
