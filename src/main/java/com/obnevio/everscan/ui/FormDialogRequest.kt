package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanType

/**
 * Posted on RxBus when the user taps "delete device" in the device menu; only the detail page of
 * the same [type] opens its delete dialog.
 */
class FormDialogRequest(val type: EverScanType)
