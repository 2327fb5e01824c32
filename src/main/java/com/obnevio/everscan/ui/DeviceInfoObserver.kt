/*
 * Waits for a current-device update that matches the EverScanFragment's type. It then swaps a
 * ScanDetailFragment into the sub container and removes the observer held in the shared reference
 * from currentDeviceLiveData.
 */
package com.obnevio.everscan.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import kotlin.jvm.internal.Ref

class DeviceInfoObserver(
  private val fragment: EverScanFragment,
  private val observer: Ref.ObjectRef<Observer<EverScanDeviceInfo>?>
) : Observer<EverScanDeviceInfo> {

  override fun onChanged(info: EverScanDeviceInfo?) {
    // A null or other-type update keeps the observer registered.
    if (info == null || info.everScanType != fragment.everScanType) {
      return
    }
    val childFragmentManager = fragment.childFragmentManager
    childFragmentManager.beginTransaction().apply {
      val type = fragment.everScanType
      // Without a stored device of this type the transaction commits empty, yet the observer is
      // still removed below.
      if (EverScanDeviceManager.getDeviceByType(type) != null) {
        val fragment = ScanDetailFragment().apply {
          arguments = Bundle().apply {
            // The detail fragment reads the type by enum name under "type".
            putString("type", type.name)
          }
        }
        replace(R.id.sub_container, fragment)
      }
    }.commitAllowingStateLoss()
    observer.element?.let {
      EverScanDeviceManager.currentDeviceLiveData.removeObserver(it)
    }
  }
}
