package com.obnevio.everreccard.bean

/**
 * Event of the recorder card on the RxBus. type 1: the scan found cards, so the home screen shows
 * the scan result sheet.
 */
class EverRecCardRxBusBean {
    var type: Int = 0
}
