/*
 * Translates Android GATT client callbacks for a pen into calls on PenCommAgent, reaching the
 * agent by casting the installed listeners back to PenCommAgent types. A successful connect
 * cancels the agent's connect timeout, records the address and starts service discovery, and a
 * successful discovery turns on notifications in the f100 service. Failures either retry the
 * connection for three specific statuses or disconnect, report through penCallback and clear the
 * agent's queues and counters. Writes, notifications and descriptor writes go to the matching
 * listener.
 */
package app.ble.pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import app.ble.pen.listener.CharacteristicListener;
import app.ble.pen.listener.ConnectListener;
import app.ble.pen.listener.DescriptorCallback;
import app.ble.pen.listener.WriteCallback;
import app.ble.pen.log.BleLog;

public class BleGattCallback  extends BluetoothGattCallback{

    /**
     * Each listener is checked for null on most paths, but wherever one is used it is cast to a
     * PenCommAgent type, so any value set here must be of that kind.
     */
    private ConnectListener connectListener;
    private CharacteristicListener characteristicListener;
    private WriteCallback writeCallback;
    private DescriptorCallback descriptorCallback;

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    public void setDescriptorCallback(DescriptorCallback descriptorCallback) {
        this.descriptorCallback = descriptorCallback;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BleLog.d("BLEGattCallback", "onConnectionStateChange gatt=" + gatt + ", status=" + status + ",newState=" + newState);
        // Only a GATT_SUCCESS status is treated as a normal state change; any other status goes to
        // the failure handling below, whatever newState is.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if(connectListener != null){
                    // The agent is reached through the listener's agent field, so connectListener
                    // must be a PenCommAgent.BleConnectListener.
                    PenCommAgent agent = ((PenCommAgent.BleConnectListener) connectListener).agent;
                    // Cancels the pending connect timeout so it cannot fire once the link is up.
                    agent.handler.removeCallbacks(agent.connectTimeoutTask);
                    BleLog.d("PenCommAgent", "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
                    // The address is recorded uppercased as the agent's current device.
                    agent.connectedAddress = gatt.getDevice().getAddress().toUpperCase();
                    try {
                        // Blocks the callback thread for 500 ms before discovery; discovery is
                        // only requested when a connect listener is set.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gatt.discoverServices();
                    // Resetting the counter gives a later failure the full set of reconnect
                    // attempts.
                    agent.reconnectCount = 0;
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if(connectListener != null){
                    connectListener.onDisconnected(gatt, status, newState);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING){
                BleLog.d("BLEGattCallback", new StringBuilder("onConnectionStateChange STATE_CONNECTING:").append(gatt.getDevice().getAddress()).toString());
            } else {
                BleLog.error("BLEGattCallback", new StringBuilder("onConnectionStateChange error newState:").append(newState).append(",mac= ").append(gatt.getDevice().getAddress()).toString());
            }
        } else {
            // Status 0x13 with a disconnected state is forwarded as an ordinary disconnect rather
            // than a failure.
            if(status == 0X13 && newState == BluetoothGatt.STATE_DISCONNECTED){
                connectListener.onDisconnected(gatt, status, newState);
            }else if(status != 8 && status != 133 && status != 62){
                if(connectListener != null){
                    ErrorMessage error = new ErrorMessage("连接失败");
                    PenCommAgent agent = ((PenCommAgent.BleConnectListener) connectListener).agent;
                    agent.handler.removeCallbacks(agent.connectTimeoutTask);
                    BleLog.error("PenCommAgent", "BLEConnectListener onConnectFailure status=" + status + ",bleException:" + error.getMessage());
                    String address = gatt.getDevice().getAddress().toUpperCase();
                    agent.disconnectDevice(address);
                    agent.penCallback.onConnectFailed();
                    agent.penCallback.onError(error);
                    agent.connectedAddress = null;
                    agent.pendingCommands.clear();
                    agent.commandIndex = 0;
                    agent.packetAssembler.reset();
                    agent.reconnectCount = 0;
                    agent.pendingData.clear();
                }
            }else {
                // retry the connection for these statuses until the reconnect limit is passed
                PenCommAgent agent = ((PenCommAgent.BleConnectListener) connectListener).agent;
                // Cancels the timeout of the failed attempt before disconnecting and possibly
                // retrying.
                agent.handler.removeCallbacks(agent.connectTimeoutTask);
                BleLog.d("PenCommAgent", "reconnect count=" + agent.reconnectCount);
                if (gatt != null) {
                    String address = gatt.getDevice().getAddress();
                    // This path uses the address as the device reports it, not uppercased as on
                    // the other paths.
                    agent.disconnectDevice(address);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With the counter starting at 0, retries happen at counts 0, 1, 2 and 3, so
                    // up to four reconnects are made; the fifth failure in a row of this kind
                    // falls to the else branch.
                    if (agent.reconnectCount <= 3) {
                        agent.connectDevice(address);
                        agent.reconnectCount++;
                    } else {
                        // In this branch the status is always one of the three retried codes, so
                        // onError is reported before onConnectFailed.
                        if (status == 8 || status == 133 || status == 62) {
                            agent.penCallback.onError(new ErrorMessage("连接失败"));
                        }
                        // Clears the same agent state as the immediate-failure path so a later
                        // connect starts from nothing.
                        agent.penCallback.onConnectFailed();
                        agent.connectedAddress = null;
                        agent.pendingCommands.clear();
                        agent.pendingData.clear();
                        agent.commandIndex = 0;
                        agent.packetAssembler.reset();
                        agent.reconnectCount = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BleLog.d("BLEGattCallback", "onServicesDiscovered gatt=" + gatt + ",status:" + status);
        if (connectListener != null) {
            PenCommAgent agent = ((PenCommAgent.BleConnectListener) connectListener).agent;
            BleLog.error("PenCommAgent", "BLEConnectListener onServicesDiscovered status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress().toUpperCase();
                BleLog.info("PenCommAgent", "setCommandNotify ...");
                // These strings equal BleUuids.SERVICE_F100, CHAR_F101 and CCC_DESCRIPTOR, so
                // changing one side needs the same change on the other.
                agent.setCharacteristicNotify(address, "0000f100-0000-1000-8000-00805f9b34fb", "0000f101-0000-1000-8000-00805f9b34fb",
                        "00002902-0000-1000-8000-00805f9b34fb");
            } else {
                // A failed discovery drops the link and reports failure, but unlike connection
                // failures it leaves the command queues and retry count as they are.
                String address = gatt.getDevice().getAddress().toUpperCase();
                agent.disconnectDevice(address);
                agent.penCallback.onConnectFailed();
                agent.connectedAddress = null;
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Reads are only logged; no listener receives them.
        BleLog.d("BLEGattCallback", "onCharacteristicRead");

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // On failure only a fixed message reaches onWriteFailure; the GATT status is logged but
        // not passed on.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleLog.d("BLEGattCallback", "onCharacteristicWrite GATT_SUCCESS status:" + status);
            if(writeCallback != null){
                writeCallback.onWriteSuccess(gatt, characteristic, status);
            }
        } else {
            BleLog.error("BLEGattCallback", "onCharacteristicWrite error status:" + status);
            if(writeCallback != null){
                ErrorMessage error = new ErrorMessage("写数据失败");
                writeCallback.onWriteFailure(error);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications go straight to PenCommAgent.handleCharacteristicChanged, so
        // characteristicListener must be a PenCommAgent.
        if(characteristicListener != null){
            ((PenCommAgent)characteristicListener).handleCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Success goes to handleDescriptorWrite; any other status goes to
        // handleDescriptorWriteError with a fixed message and no status code.
        if(status == BluetoothGatt.GATT_SUCCESS){
            if (descriptorCallback != null) {
                ((PenCommAgent)descriptorCallback).handleDescriptorWrite(gatt, descriptor, status);
            }
        }else {
            if (descriptorCallback != null) {
                ErrorMessage error = new ErrorMessage("写特征失败");
                ((PenCommAgent)descriptorCallback).handleDescriptorWriteError(error);
            }
        }
    }
}
