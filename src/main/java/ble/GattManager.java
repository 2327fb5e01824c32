/*
 * Keeps a map from device address string to the BluetoothGatt and GattCallback pair for that
 * connection, guarded by synchronized methods on this instance. put replaces any entry for an
 * address, and getGatt and getCallback re-put the entry they read as a new Connection. closeGatt
 * disconnects, closes and refreshes the gatt, then drops its entry. Keys are compared exactly, so
 * callers must use the same address casing for put and lookup.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.usb.LogUtils;

public class GattManager {

    private int timeoutMs = 20000;
    private Map<String, Connection> connections = new HashMap<String, Connection>();

    private Handler mHandler = new Handler();

    class Connection {
        BluetoothGatt gatt;
        GattCallback callback;

        public Connection(BluetoothGatt gatt, GattCallback callback, long timeBegin) {
            this.gatt = gatt;
            this.callback = callback;
        }
    }

    public GattManager() {
    }

    public synchronized void clearAll() {
        int size = connections.size();
        String tag = LogUtils.EMPTY;
        connections.clear();
    }

    /**
     * refresh is called by reflection after close, and any failure is only printed. The inner
     * synchronized block re-enters the monitor already held, so it adds no extra locking.
     */
    public void closeGatt(String address) {
        synchronized (this) {
            String tag = LogUtils.EMPTY;
            BluetoothGatt gatt = getGatt(address);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                try {
                    Method m1 = BluetoothGatt.class.getMethod("refresh");
                    if (m1 != null) {
                        m1.setAccessible(true);
                        m1.invoke(gatt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                if (contains(address)) {
                    connections.remove(address);
                }
            }
        }
    }

    /**
     * Only disconnects; unlike closeGatt, the gatt stays open and stays in the map.
     */
    public synchronized void disconnect(String address) {
        String tag = LogUtils.EMPTY;
        BluetoothGatt gatt = getGatt(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized BluetoothGatt getGatt(String address) {
        if (contains(address)) {
            put(address, connections.get(address).gatt,
                    connections.get(address).callback);
            return connections.get(address).gatt;
        }
        return null;
    }

    public synchronized GattCallback getCallback(String address) {
        if (contains(address)) {
            put(address, connections.get(address).gatt,
                    connections.get(address).callback);
            return connections.get(address).callback;
        }
        return null;
    }

    /**
     * Not synchronized itself; the methods in this class call it only while holding the instance
     * lock.
     */
    public boolean contains(String address) {
        if (connections.containsKey(address)) {
            return true;
        }
        return false;
    }

    public synchronized void put(String address, BluetoothGatt gatt,
                                 GattCallback callback) {
        connections.put(address, new Connection(gatt, callback, System.currentTimeMillis()));
    }


}
