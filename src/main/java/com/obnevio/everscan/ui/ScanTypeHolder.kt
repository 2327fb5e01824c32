/*
 * Immutable holder for one EverScanType, fixed at construction.
 */
package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanType

class ScanTypeHolder(val type: EverScanType)
