/*
 * Runs when a connection is established: marks the device connected, keeps the connection on the
 * service, and starts service discovery, passing results to ServiceDiscoveryHandler and errors to
 * ConnectErrorHandler.
 */
package com.selmetix.pnote.service;

import android.annotation.SuppressLint;

import com.polidea.rxandroidble2.RxBleConnection;

/**
 * on ready
 */
class DeviceReadyHandler implements io.reactivex.functions.Consumer<RxBleConnection> {

    final WindBluetoothService service;

    DeviceReadyHandler(WindBluetoothService windBluetoothService) {
        service = windBluetoothService;
    }

    @SuppressLint("CheckResult")
    @Override
    public void accept(RxBleConnection rxBleDevice) throws Exception {

        service.deviceState.connected = true;
        // Must be set before discovery starts, because ServiceDiscoveryHandler passes
        // service.bleDevice to the notification subscribe calls.
        service.bleDevice = rxBleDevice;

        rxBleDevice.discoverServices().subscribe(
                new ServiceDiscoveryHandler(this, rxBleDevice),
                new ConnectErrorHandler(this));
    }
}
