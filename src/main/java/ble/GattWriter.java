/*
 * Writes a byte packet to a GATT characteristic in 20-byte chunks, one writeCharacteristic call
 * per chunk, each sent from a new thread. writeCharacteristic resolves the service and
 * characteristic from UUID strings and starts writePacket at chunk 0, which installs a write
 * listener on the GattCallback. Each successful onCharacteristicWrite then calls writePacket for
 * the next chunk, until after the last chunk the outer callback gets onSuccess. A rejected
 * writeCharacteristic is retried up to five times, counted in static state shared by all writers,
 * and the count clears after the next accepted write.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import java.util.UUID;

import callback.WriteCallback;
import app.usb.HexUtils;
import app.usb.LogRecorder;
import app.usb.LogUtils;

public class GattWriter {
    /**
     * Index of the chunk being sent, shared by writePacket and its listener; chunk n covers bytes
     * n*20 to n*20+19.
     */
    private int index = 0;
    private WriteCallback callback;
    /**
     * Static, so the retry count and last failed packet are shared by every GattWriter instance.
     */
    private static String lastError = "";

    private static int retryCount = 0;

    public GattWriter(WriteCallback callback) {
        this.callback = callback;
    }

    //底层的真正写数据
    private synchronized void writePacket(final BluetoothGatt gatt,
                                          final GattCallback gattCallback,
                                          final BluetoothGattCharacteristic characteristic,
                                          final byte[] packet, int position) {
        index = position;
        //通过BLE一次写最多20个字节，packet指要写的数据，packet可大于20个字节，所以要分包发送
        if (position == 0) {
            // Only chunk 0 installs the listener; later chunks and retries of other chunks reuse
            // the one already on the GattCallback.
            gattCallback.setWriteListener(new WriteCallback() {
                @Override
                public void onError(BleError error) {
                    GattWriter.this.callback.onError(error);
                }

                @Override
                public void onSuccess(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic writtenCharacteristic, int status) {
                    // Example with a 45-byte packet: after chunk 1, (1+1)*20 = 40 < 45, so chunk 2
                    // is sent. After chunk 2, 60 >= 45, so onSuccess fires.
                    if ((index + 1) * 20 >= packet.length) {//index从0开始
                        GattWriter.this.callback.onSuccess(gatt, writtenCharacteristic, status);
                    } else {
                        writePacket(gatt, gattCallback, characteristic, packet, index + 1);
                    }
                }
            });
        }

        Thread runnable = new Thread(new Runnable() {
            public void run() {
                try {
                    // For the 45-byte packet at index 2, 45 - 40 = 5 bytes remain, so size stays
                    // 5.
                    int size = packet.length - index * 20;//计算未发送的长度

                    if (size > 20) {//如果还有超过20个的数据没发送
                        size = 20;
                    }

                    byte[] sendDatas = packet;//数据分包发送
                    int start = index * 20;
                    // A packet no longer than 20 bytes has length equal to size and is sent
                    // without copying. Size 0, as with an empty packet, leaves the data null.
                    if (sendDatas.length >= size && size != 0) {
                        if (sendDatas.length != size) {
                            byte[] temp = new byte[size];
                            for (int i = 0; i < size; i++) {
                                temp[i] = sendDatas[start];
                                start++;
                            }
                            sendDatas = temp;
                        }
                    } else {
                        sendDatas = null;
                    }

                    String log = "position=" + index + "," + HexUtils.toSpacedHexUpper(sendDatas);
                    String tag = LogUtils.EMPTY;
                    LogRecorder.getInstance().append("  app->pen : " + HexUtils.toSpacedHexUpper(sendDatas));

                    // A failed setValue reports an error at once with no retry; only a rejected
                    // writeCharacteristic is retried.
                    if (!characteristic.setValue(sendDatas)) {
                        LogRecorder.getInstance().append("  app->pen writeOneSet 写值失败 : " + HexUtils.toSpacedHexUpper(sendDatas));
                        callback.onError(new BleError("写数据失败"));
                    } else if (!gatt.writeCharacteristic(characteristic)) {
                        LogRecorder.getInstance().append("  app->pen writeCharacteristic 写值失败 : " + HexUtils.toSpacedHexUpper(sendDatas));
                        String data = HexUtils.toSpacedHexUpper(packet);

                        synchronized (GattWriter.class) {
                            // Starting at 0, retries happen for counts 0 to 4, so five retries.
                            // Each one calls writePacket again with the same position, which
                            // starts another thread for the same chunk.
                            if (retryCount < 5) { //重发
                                retryCount++;
                                lastError = data;
                                writePacket(gatt, gattCallback, characteristic, packet, position);
                            } else {
                                callback.onError(new BleError("写数据失败"));
                            }
                        }
                    } else {
                        synchronized (GattWriter.class) {
                            // The shared retry state is reset only if a failure was recorded since
                            // the last reset.
                            if (!TextUtils.isEmpty(lastError)) {
                                //恢复正常写数据
                                lastError = "";
                                retryCount = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are reported to the callback as a write error.
                    String error = e.getMessage();
                    String tag = LogUtils.EMPTY;
                    callback.onError(new BleError("写数据失败"));
                }
            }
        });
        runnable.start();
    }

    public void setCallback(WriteCallback callback) {
        this.callback = callback;
    }

    public void writeCharacteristic(final BluetoothGatt gatt,
                                    GattCallback gattCallback, String serviceUuid,
                                    String characteristicUuid, byte[] packet) {
        // Each lookup failure reports the same error and returns before anything is written. A
        // malformed UUID string makes UUID.fromString throw IllegalArgumentException, which is not
        // caught here.
        if (gatt == null) {
            callback.onError(new BleError("验证写数据特征失败"));
            return;
        }
        //根据服务的UUID 找到该蓝牙设备上的该服务
        BluetoothGattService service = gatt.getService(UUID
                .fromString(serviceUuid));
        if (service == null) {
            String tag = LogUtils.EMPTY;
            callback.onError(new BleError("验证写数据特征失败"));
            return;
        }

        //根据特征的UUID,找到相应服务下的特征
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            String tag = LogUtils.EMPTY;
            callback.onError(new BleError("验证写数据特征失败"));
            return;
        }

        writePacket(gatt, gattCallback, characteristic, packet, 0);
    }

}
