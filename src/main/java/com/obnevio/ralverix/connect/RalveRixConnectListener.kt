/*
 * Callbacks a connect screen implements for connect errors, bind results, scan and pen status
 * changes, and pens found or lost.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.request.RalveRixQueryNoteBooksExecutor.PenInfo

interface RalveRixConnectListener {

    fun onConnectError(code: Int)

    fun onBindResult(success: Boolean)

    fun onScanStateChanged(event: Int)

    fun onPenStatusChanged(event: Int)

    fun onDeviceFound(config: PenInfo)

    fun onDeviceLost(config: PenInfo)
}
