/*
 * After service discovery, picks out the characteristics used for writing and for notifications,
 * then requests a larger MTU. It scans the discovered services for one UUID. Within that service
 * it stores the write characteristic on the service, and for each of two notify characteristics it
 * stores the characteristic and starts its subscription. The MTU request runs whether or not the
 * service was found.
 */
package com.selmetix.pnote.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import java.util.UUID;

/**
 * 服务发现后的处理逻辑
 */
class ServiceDiscoveryHandler implements io.reactivex.functions.Consumer<RxBleDeviceServices> {

    final DeviceReadyHandler parent;
    final RxBleConnection client;

    ServiceDiscoveryHandler(final DeviceReadyHandler deviceReadyHandler,
                            final RxBleConnection rxBleDevice) {
        parent = deviceReadyHandler;
        client = rxBleDevice;
    }

    @Override
    public void accept(RxBleDeviceServices rxBleDeviceServices) throws Exception {
        for (BluetoothGattService bluetoothGattService : rxBleDeviceServices.getBluetoothGattServices()) {
            if (!bluetoothGattService.getUuid().equals(UUID.fromString("000AE20-0000-1000-8000-00805F9B34FB"))) {
                continue;
            }
            // 到了指定服务上，遍历处理所有特征值
            for (BluetoothGattCharacteristic characteristic : bluetoothGattService.getCharacteristics()) {
                // Either write property qualifies, so a characteristic offering only
                // write-without-response is accepted too.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                    if (characteristic.getUuid().equals(UUID.fromString("0000AE21-0000-1000-8000-00805F9B34FB"))) {
                        parent.service.writeCharacteristic = characteristic;
                    }
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    if (characteristic.getUuid().equals(UUID.fromString("0000AE22-0000-1000-8000-00805F9B34FB"))) {
                        parent.service.notifyCharacteristic = characteristic;
                        // The characteristic is not passed to this call, only the service and the
                        // connection that DeviceReadyHandler stored before discovery, so the field
                        // is set first.
                        WindBluetoothService.subscribeNotifyCharacteristic(parent.service, parent.service.bleDevice);
                    }
                }
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    if (characteristic.getUuid().equals(UUID.fromString("0000AE23-0000-1000-8000-00805F9B34FB"))) {
                        parent.service.readCharacteristic = characteristic;
                        WindBluetoothService.subscribeReadCharacteristic(parent.service, parent.service.bleDevice);
                    }
                }
            }
            // Only the first matching service is examined; if none matches, the characteristic
            // fields keep their earlier values.
            break;
        }

        // Errors from the MTU request go to ON_ERROR_MISSING, which hands them to the global
        // RxJava error handler; the emitted MTU is only logged.
        client.requestMtu(515).subscribe(new MtuLogger(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
}
