package com.selmetix.pnote.service;

import android.annotation.SuppressLint;

import di.u0_2;

/**
 * on ready
 */
class DeviceReadyHandler implements js.f_2<u0_2> {

    final WindBluetoothService service;

    DeviceReadyHandler(WindBluetoothService windBluetoothService) {
        service = windBluetoothService;
    }

    @SuppressLint("CheckResult")
    @Override
    public void accept(u0_2 rxBleDevice) throws Exception {

        // State is stored before the services call, so the handlers it triggers can read bleDevice
        // and the connected flag.
        service.deviceState.connected = true;
        service.bleDevice = rxBleDevice;

        rxBleDevice.a().A(
                new ServiceDiscoveryHandler(this, rxBleDevice),
                new ConnectErrorHandler(this));
    }
}
