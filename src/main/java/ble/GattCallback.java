/*
 * Receives Android GATT callbacks and routes them to the listeners installed through the setters,
 * casting them to PenAgent or PenAgent.GattConnectListener to reach the agent's shared fields. On
 * connect it cancels the agent's heartbeat, records the upper-cased address, waits 500 ms and
 * starts service discovery. A successful discovery asks the agent to enable notifications on fixed
 * UUIDs, and the descriptor-write result goes back to the agent. Failures at any stage release the
 * device, report onConnectFailed and clear the agent's address, while statuses 133 and 62 can
 * instead trigger a rescan when the agent is ready.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.lang.reflect.Method;
import java.util.Objects;

import callback.CharacteristicListener;
import callback.ConnectListener;
import callback.DescriptorListener;
import callback.WriteCallback;
import app.usb.LogUtils;

public class GattCallback extends BluetoothGattCallback {
    /**
     * The notification and descriptor listeners are cast to PenAgent, and the connect listener to
     * PenAgent.GattConnectListener, so the objects passed to the setters must really be of those
     * types.
     */
    private ConnectListener connectListener;
    private CharacteristicListener characteristicListener;
    private WriteCallback writeListener;
    private DescriptorListener descriptorListener;

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    /**
     * GattWriter installs a new listener here at the start of every packet, so write results go
     * only to the writer that set it most recently.
     */
    public void setWriteListener(WriteCallback writeListener) {
        this.writeListener = writeListener;
    }

    public void setDescriptorListener(DescriptorListener descriptorListener) {
        this.descriptorListener = descriptorListener;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Notifications are not handled here; they are queued on the agent with
        // enqueueNotification.
        if (characteristicListener != null) {
            ((PenAgent) characteristicListener).enqueueNotification(characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        String tag = LogUtils.EMPTY;

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // Each chunk write result drives GattWriter's chunk loop: success lets it send the next
        // 20-byte chunk or finish, and any other status is reported as an error, so no further
        // chunk of that packet is sent.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (writeListener != null) {
                writeListener.onSuccess(gatt, characteristic, status);
            }
        } else {
            String tag = LogUtils.EMPTY;

            if (writeListener != null) {
                writeListener.onError(new BleError("写数据失败"));
            }

        }

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Objects.toString(gatt);
        String tag = LogUtils.EMPTY;
        // GATT_SUCCESS and status 8 take the state-based path. Status 19 with newState 0 is
        // forwarded as a state change. Every other status except 133 and 62 is a hard connect
        // failure, and 133/62 fall to the retry branch at the bottom.
        if (status == BluetoothGatt.GATT_SUCCESS || status == 8) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (connectListener != null) {
                    // Cancels the pending heartbeat and remembers the upper-cased address. It then
                    // blocks this callback thread for 500 ms before discoverServices. retryCount
                    // is reset only after discovery has been requested.
                    PenAgent.GattConnectListener l = ((PenAgent.GattConnectListener) connectListener);
                    l.getPenAgent().handler.removeCallbacks(l.getPenAgent().heartbeat.runnable);
                    l.getPenAgent().currentAddress = gatt.getDevice().getAddress().toUpperCase();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gatt.discoverServices();
                    l.getPenAgent().retryCount = 0;
                }

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // The agent is told about the disconnect first, and only then is the gatt cache
                // refreshed.
                if (connectListener != null) {
                    ((PenAgent.GattConnectListener) connectListener).onConnectionStateChanged(gatt, status, newState);
                }
                if (gatt != null) {
                    try {
                        // refresh is a hidden BluetoothGatt method, so it is found by reflection.
                        // Any failure, such as the method being missing or the call throwing, is
                        // caught and ignored.
                        Method m1 = gatt.getClass().getMethod("refresh");
                        if (m1 != null) {
                            boolean b = (Boolean) m1.invoke(gatt);
                        }
                    } catch (Exception e) {
                        String logTag = LogUtils.EMPTY;
                    }
                }
            } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                // Connecting and any other state only read the address; nothing else changes.
                String address = gatt.getDevice().getAddress();
            } else {
                String address = gatt.getDevice().getAddress();
            }
        } else if (status == 19 && newState == 0) {
            ((PenAgent.GattConnectListener) connectListener).onConnectionStateChanged(gatt, status, newState);
        } else if (status != 133 && status != 62) {
            //连接失败
            PenAgent.GattConnectListener l = ((PenAgent.GattConnectListener) connectListener);
            // Hard failure: stops the heartbeat, releases the device by its upper-cased address,
            // and reports onConnectFailed, then onError. It then resets all agent connection state
            // (address, connection, received packets and count, retry count, pending writes),
            // ending with connectionState -1.
            l.getPenAgent().handler.removeCallbacks(l.getPenAgent().heartbeat.runnable);

            String address = gatt.getDevice().getAddress().toUpperCase();
            l.getPenAgent().releaseDevice(address);
            l.getPenAgent().listener.onConnectFailed();
            BleError error = new BleError("连接失败");
            l.getPenAgent().listener.onError(error);
            l.getPenAgent().currentAddress = null;
            l.getPenAgent().resetConnection();
            l.getPenAgent().receivedPackets.clear();
            l.getPenAgent().receivedCount = 0;
            l.getPenAgent().retryCount = 0;
            l.getPenAgent().pendingWrites.clear();
            l.getPenAgent().connectionState = -1;
        } else {
            //状态133/62：就绪时重新扫描连接，否则释放连接
            PenAgent.GattConnectListener l = ((PenAgent.GattConnectListener) connectListener);
            l.getPenAgent().handler.removeCallbacks(l.getPenAgent().heartbeat.runnable);
            String address;
            if (gatt != null) {
                // When the agent is ready, the device is released and, after 500 ms, rescanned by
                // address. If not ready, the connection is torn down at once.
                if (l.getPenAgent().ready) {
                    int retryCount = l.getPenAgent().retryCount;
                    address = gatt.getDevice().getAddress();
                    l.getPenAgent().releaseDevice(address);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Counting from 0, the rescan runs for retryCount 0, 1, 2 and 3, so four
                    // rescans happen before giving up.
                    if (l.getPenAgent().retryCount <= 3) {
                        l.getPenAgent().scanForDevice(address);
                        l.getPenAgent().retryCount++;
                        String logTag = LogUtils.EMPTY;
                    } else {
                        String logTag = LogUtils.EMPTY;
                        // This branch is reached only for status 133 or 62, so this condition
                        // always holds and onError is reported before onConnectFailed.
                        if (status == 8
                                || status == 133
                                || status == 62) {
                            BleError error = new BleError("连接失败");
                            l.getPenAgent().listener.onError(error);
                        }
                        l.getPenAgent().listener.onConnectFailed();
                        // Giving up clears the address, buffers and counters, but unlike the
                        // not-ready path it does not call resetConnection or change
                        // connectionState.
                        l.getPenAgent().currentAddress = null;
                        l.getPenAgent().receivedPackets.clear();
                        l.getPenAgent().pendingWrites.clear();
                        l.getPenAgent().receivedCount = 0;
                        l.getPenAgent().retryCount = 0;
                    }

                } else {
                    // Same reset as the hard-failure path, but it reports only onConnectFailed,
                    // with no onError.
                    address = gatt.getDevice().getAddress().toUpperCase();
                    l.getPenAgent().releaseDevice(address);
                    l.getPenAgent().currentAddress = null;
                    l.getPenAgent().resetConnection();
                    l.getPenAgent().receivedPackets.clear();
                    l.getPenAgent().receivedCount = 0;
                    l.getPenAgent().retryCount = 0;
                    l.getPenAgent().pendingWrites.clear();
                    l.getPenAgent().connectionState = -1;

                    l.getPenAgent().listener.onConnectFailed();
                }
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Only a successful descriptor write is forwarded. A failure releases the device and
        // reports a connect failure.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptorListener != null) {
                ((PenAgent) descriptorListener).onDescriptorWritten(gatt, descriptor, status);
            }
        } else {
            // On failure the device is released and connectionState is set to -1. Unlike the other
            // failure paths, received packets and pending writes are left as they are.
            if (descriptorListener != null) {
                String tag = LogUtils.EMPTY;
                PenAgent agent = (PenAgent) descriptorListener;
                agent.releaseDevice(gatt.getDevice().getAddress().toUpperCase());
                agent.listener.onConnectFailed();
                agent.currentAddress = null;
                agent.connectionState = -1;
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Objects.toString(gatt);
        String tag = LogUtils.EMPTY;
        if (connectListener != null) {
            PenAgent.GattConnectListener l = ((PenAgent.GattConnectListener) connectListener);
            // The three fixed UUID strings are passed unchanged to the agent's
            // enableNotifications. A failed discovery releases the device and marks the connection
            // state -1.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress().toUpperCase();
                l.getPenAgent().enableNotifications(address, "0000f100-0000-1000-8000-00805f9b34fb",
                        "0000f101-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
            } else {
                String address = gatt.getDevice().getAddress().toUpperCase();
                l.getPenAgent().releaseDevice(address);
                l.getPenAgent().listener.onConnectFailed();
                l.getPenAgent().currentAddress = null;
                l.getPenAgent().connectionState = -1;
            }
        }
    }
}
