package com.obnevio.everscan.ui

import com.obnevio.everscan.device.EverScanDeviceInfo

/**
 * 设置激活和过期时间
 *
 * @property activeTime Long 激活时间戳
 * @property expireTime Long 过期时间戳
 */
internal class ActiveTimeUpdate(
  private val activeTime: Long,
  private val expireTime: Long
) : (EverScanDeviceInfo) -> Unit {
  /**
   * Only the two timestamps are overwritten; other fields keep their values.
   */
  override fun invoke(notifyDataChange: EverScanDeviceInfo) {
    notifyDataChange.activeTime = activeTime
    notifyDataChange.expireTime = expireTime
  }
}
