/*
 * Starts the firmware update on a BLE OTA client using the outer fragment's otaFirmware, after
 * arming the fragment's OTA timeout with the value 10000 and the label "start ota".
 */
package com.obnevio.ralverix.notebook;

import logging2.Logger2;
import ota.BleOtaClient;

public final class OtaServicesDiscoveredRunnable implements Runnable {
  public final BleOtaClient device;

  public final RalveRixNotebookSelectorFragment.OtaBleCallback host;

  @Override
  public final void run() {
    RalveRixNotebookSelectorFragment.OtaBleCallback host = this.host;
    BleOtaClient device = this.device;
    // The timeout is armed before startOta, so the start call itself is already covered by it.
    RalveRixNotebookSelectorFragment.startOtaTimeout(host.this$0, 10000, "start ota");
    device.startOta(host.this$0.otaFirmware);
    Logger2.logDebug("【OTA】OTA Method3 onServicesDiscovered device:" + device.getDevice());
  }

  public OtaServicesDiscoveredRunnable(RalveRixNotebookSelectorFragment.OtaBleCallback host, BleOtaClient device) {
    this.host = host;
    this.device = device;
  }
}
