/*
 * A bound Android service that drives a BLE device through RxAndroidBle and reports results to one
 * BluetoothCallback listener. Commands arrive as EventBus BtCommand events on the main thread.
 * onMessageEvent maps each one through SwitchMaps and, in most cases, appends a built packet to
 * commandQueue. After a connection, startSendLoop runs two timers: one writes the head of
 * commandQueue through sendPacket every 100 ms, and the other passes one entry of pendingQueue to
 * handlePacket every 5 ms. handlePacket parses each packet by data type and sub-type and forwards
 * text or bytes to the listener. deviceState, ready, lastText and the queues are shared between
 * these paths.
 */
package com.selmetix.pnote.service;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.http.WebSocket;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import app.bluetooth.BluetoothCallback;
import context.AppContext;
import com.koushikdutta.async.callback.DataCallback;
import device.DeviceState;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.disposables.Disposable;
import packet.AudioChunkPacket;
import packet.AudioPacket;
import packet.CbcPacket;
import packet.DeviceStatePacket;
import packet.DeviceVersionPacket;
import packet.FileEndPacket;
import packet.FileNamePacket;
import packet.PenFileListPacket;
import packet.SnPacket;
import packet.SpacePacket;
import packet.WifiStatePacket;
import io.reactivex.plugins.RxJavaPlugins;
import command.BtCommand;
import protocol.Commands;
import protocol.PacketBuilder;
import protocol.ReceivedPacket;
import io.reactivex.Observable;
import com.polidea.rxandroidble2.scan.ScanResult;
import schedulers.RxSchedulers;
import util.ByteUtils;
import debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙的服务类
 */


public class WindBluetoothService extends Service implements WebSocket.StringCallback, DataCallback {

    /**
     * Lets a bound client get this service instance, so that it can then call setListener.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * May stay null. Every report checks it first, so events that arrive before setListener is
     * called are dropped.
     */
    BluetoothCallback listener;

    /**
     * Host and port passed to the AndroidAsync WebSocket request that case 35 opens.
     */
    private static final String USB_SERVER_IP = "192.168.1.1:27689";

    /**
     * Controls whether type-1 audio and text from the device reach the listener. Cases 14 to 16
     * and an incoming 0x03/0x16 packet set it to true, and cases 6 and 21/22 set it back to false.
     */
    private boolean ready;
    /**
     * The latest non-empty text. It is sent again together with the mode by cases 17 to 22 and by
     * onStringAvailable, and cases 14 to 16 clear it when the device is not connected.
     */
    private String lastText;

    private RxBleClient bleClient;
    private List<ScanResult> scanResults;
    private Disposable scanDisposable;
    Disposable connectDisposable;
    Disposable stateDisposable;
    Disposable notifyMDisposable;
    Disposable notifyNDisposable;
    Disposable sendTimerDisposable;
    Disposable drainDisposable;
    RxBleConnection bleDevice;
    DeviceState deviceState;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic readCharacteristic;
    /**
     * Outgoing packets in order of sending. The send timer takes the first entry and removes it,
     * and most command cases add to the end.
     */
    LinkedList<byte[]> commandQueue = new LinkedList<>();
    /**
     * Incoming packets waiting for handlePacket. The drain timer takes index 0 first, so packets
     * are handled in arrival order. startSendLoop replaces this list and the CONNECTED state
     * clears it.
     */
    List<byte[]> pendingQueue = new ArrayList<>();
    List<byte[]> spareQueue = new ArrayList<>();
    /**
     * This counter is reset as soon as it reaches 1, so every tick that sends a packet also
     * removes that packet, and each queued packet is written exactly once.
     */
    private int sendCounter = 0;
    /**
     * Case 24 sets it to -1, then parses the start index into it when an end index is given.
     */
    private int fromIndex;

    /**
     * The WebSocketClient singleton that case 35 opened. It is closed and set to null by case 36
     * or by an incoming 0x00/0x16 packet.
     */
    private WebSocketClient voiceSession;
    /**
     * Set by a 0x02/0x03 packet and reported again with the result of the following 0x02/0x05
     * packet, so the two arrive as a pair under one name.
     */
    private String fileName;


    public class LocalBinder extends Binder {
        public WindBluetoothService getService() {
            return WindBluetoothService.this;
        }
    }

    public void setListener(BluetoothCallback listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Clears all three queues, disposes each subscription that is still live, marks the device as
     * disconnected and reports that state. The null checks let this run before any scan or
     * connection has started. deviceState must already exist, so this can only run after onCreate.
     * onDestroy and case 8 both call it.
     */
    private void releaseSubscriptions() {
        commandQueue.clear();
        spareQueue.clear();
        pendingQueue.clear();
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        if (notifyMDisposable != null && !notifyMDisposable.isDisposed()) {
            notifyMDisposable.dispose();
        }
        if (notifyNDisposable != null && !notifyNDisposable.isDisposed()) {
            notifyNDisposable.dispose();
        }
        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            connectDisposable.dispose();
        }
        if (stateDisposable != null && !stateDisposable.isDisposed()) {
            stateDisposable.dispose();
        }
        if (drainDisposable != null && !drainDisposable.isDisposed()) {
            drainDisposable.dispose();
        }
        if (sendTimerDisposable != null && !sendTimerDisposable.isDisposed()) {
            sendTimerDisposable.dispose();
        }
        // This is set to false even when the BLE link has not yet reported DISCONNECTED, because
        // the connection subscription has just been disposed.
        deviceState.connected = false;
        if (listener != null) {
            listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This handler applies to the whole RxJava process. Any error that no subscriber takes,
        // including errors from the read-characteristic stream, which uses ERROR_CONSUMER,
        // restarts both timers and reports the connection state. Because the restart replaces
        // pendingQueue, incoming packets that were not yet handled are lost.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                startSendLoop();
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                }

            }
        });
        AppContext.init(getApplication());
        scanResults = new ArrayList<>();
        bleClient = RxBleClient.create(this);
        // From this point until onDestroy, connection-state events and BtCommand events reach the
        // onMessageEvent methods on the main thread.
        EventBus.getDefault().register(this);
        deviceState = new DeviceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscriptions are released while this object is still registered with EventBus, and the
        // final disconnected state goes to the listener.
        releaseSubscriptions();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Disposing the previous timers first means that repeated calls, such as those from the error
     * handlers, never leave two send loops or two drain loops running.
     */
    private void startSendLoop() {
        if (drainDisposable != null && !drainDisposable.isDisposed()) {
            drainDisposable.dispose();
        }
        if (sendTimerDisposable != null && !sendTimerDisposable.isDisposed()) {
            sendTimerDisposable.dispose();
        }
        // A fresh list drops any incoming packets still waiting from the previous loop.
        pendingQueue = new LinkedList<>();
        // The first tick comes after 1000 ms, and later ticks come every 100 ms, so at most ten
        // queued packets are written per second.
        Observable<Long> sendTimer = Observable.interval(1000, 100, TimeUnit.MILLISECONDS);
        sendTimerDisposable = sendTimer.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (commandQueue.size() != 0) {
                    // getFirst only reads the head of the queue. The packet leaves the queue in
                    // the counter step that follows, even when sendPacket wrote nothing because
                    // there was no connection.
                    sendPacket(WindBluetoothService.this, commandQueue.getFirst());
                    sendCounter++;
                    if (sendCounter >= 1) {
                        sendCounter = 0;
                        commandQueue.removeFirst();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer());

        // Ticks every 5 ms after a 1000 ms start delay, so up to 200 incoming packets per second
        // reach handlePacket, one packet per tick.
        Observable<Long> packetDrain = Observable.interval(1000, 5, TimeUnit.MILLISECONDS);
        drainDisposable = packetDrain.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long timestamp) throws Exception {
                if (pendingQueue.size() > 0) {
                    byte[] data = pendingQueue.remove(0);
                    // handlePacket catches its own exceptions, so a malformed packet does not end
                    // this timer.
                    handlePacket(data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // If the drain itself fails, both loops restart and the listener gets the current
                // state.
                startSendLoop();
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                }
            }
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }


    private String tempFileName;

    /**
     * Wraps the payload in ReceivedPacket, switches on its data type (0 to 3), then on the first
     * data byte as a sub-type, and builds the matching packet class from the whole payload. Any
     * exception is printed and the packet is dropped. Data types outside 0 to 3 are ignored.
     * Within types 0 to 2, unknown sub-types send nothing, and type 3 forwards them through h_2.q.
     */
    private void handlePacket(byte[] payload) {
        try {
            ReceivedPacket receivedPacket = new ReceivedPacket(payload);
            int type = receivedPacket.getDataType();

            switch (type) {
                case 0:
                    // Empty data throws ArrayIndexOutOfBoundsException here, which the catch at
                    // the end absorbs.
                    byte secondaryType = receivedPacket.getData()[0];
                    if (secondaryType == 0x0b) {
                        DeviceVersionPacket deviceVersionPacket = new DeviceVersionPacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.f(deviceVersionPacket.getDeviceVersion()));
                        }
                    } else if (secondaryType == 0x04) {
                        CbcPacket cbcPacket = new CbcPacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.b(cbcPacket.getCbc()));
                        }
                    } else if (secondaryType == 0x02) {
                        SpacePacket spacePacket = new SpacePacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.o(spacePacket.getResidueSpace(), spacePacket.getTotalSpace()));
                        }
                    } else if (secondaryType == 0x0d) {
                        SnPacket snPacket = new SnPacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.n(snPacket.getSnData()));
                        }
                    } else if (secondaryType == 0x14) {
                        WifiStatePacket wifiStatePacket = new WifiStatePacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.p(wifiStatePacket.getState(), wifiStatePacket.getWifiNameData()));
                        }
                    } else if (secondaryType == 0x16) {
                        // Reports through h_2.p(1, "") and also closes the voice WebSocket that
                        // case 35 opened.
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.p(1, ""));
                        }

                        if (voiceSession != null) {
                            voiceSession.close();
                            voiceSession = null;
                        }
                    }

                    break;
                case 1:
                    byte secondaryDataType = receivedPacket.getData()[0];

                    if (secondaryDataType == 0x01) {
                        AudioPacket audioPacket = new AudioPacket(payload);
                        byte[] audioData = audioPacket.getAudioData();
                        // Audio that arrives while ready is false is dropped without any report.
                        if (ready) {
                            if (listener != null) {
                                listener.onResponseReceived(audioData);
                            }
                        }
                    } else if (secondaryDataType == 0x00) {
                        // The text is the data after the sub-type byte, decoded as UTF-8. For
                        // example, data {0x00, 0x48, 0x69} gives "Hi". Data holding only the
                        // sub-type byte gives an empty string.
                        byte[] textByte = new byte[receivedPacket.getData().length - 1];
                        System.arraycopy(receivedPacket.getData(), 1, textByte, 0, receivedPacket.getData().length - 1);
                        String text = new String(textByte, "UTF-8");
                        // Empty text is ignored, so lastText keeps its previous value.
                        if (text.length() > 0 && ready) {
                            lastText = text;
                            if (listener != null) {
                                listener.onTextReceived(com.bumptech.glide.h_2.h(deviceState.mode, text));
                            }
                        }
                    }
                    break;
                case 2:
                    byte key = receivedPacket.getData()[0];

                    if (key == 0x01) {
                        PenFileListPacket packet = new PenFileListPacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.g(packet.getPenFileInfoList(), 0));
                        }
                    } else if (receivedPacket.getData()[0] == 0x0A || receivedPacket.getData()[0] == 0x0D) {
                        if (listener != null) {
                            // Sub-types 0x0A and 0x0D both read a result byte at data[1], so they
                            // need at least two data bytes.
                            byte iRet = receivedPacket.getData()[1];
                            listener.onTextReceived(com.bumptech.glide.h_2.d(iRet));
                        }
                    } else if (receivedPacket.getData()[0] == 0x12) {
                        // Sub-type 0x12 carries no list, so an empty list is reported with flag 1.
                        ArrayList packet = new ArrayList<>();
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.g(packet, 1));
                        }
                    } else if (receivedPacket.getData()[0] == 3) {
                        // The name is kept in fileName so that the end packet, which does not
                        // carry it, can be reported under it.
                        final FileNamePacket packet = new FileNamePacket(payload);
                        fileName = packet.getFileName();
                        DebugLog.log("返回:" + fileName);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.l(4, fileName));
                        }
                    } else if (receivedPacket.getData()[0] == 4) {
                        final AudioChunkPacket packet = new AudioChunkPacket(payload);
                        if (listener != null) {
                            listener.onFileDataReceived(packet.getAudioData());
                        }
                    } else if (receivedPacket.getData()[0] == 5) {
                        final FileEndPacket packet = new FileEndPacket(payload);
                        packet.getFileEnd();
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.l(packet.getFileEnd(), fileName));
                        }
                    } else if (receivedPacket.getData()[0] == 33) {
                        final PenFileListPacket packet = new PenFileListPacket(payload);
                    }
                    break;
                case 3:
                    byte key2 = receivedPacket.getData()[0];
                    if (key2 == 0x14) {
                        DeviceStatePacket deviceStatePacket = new DeviceStatePacket(payload);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.j(deviceStatePacket.getDeviceState() + ""));
                        }
                    } else if (key2 == 0x16) {
                        // ready is set before parsing, so audio and text are accepted even when
                        // the rest of this packet is too short and throws.
                        ready = true;
                        byte[] frequencyByte = new byte[2];
                        System.arraycopy(receivedPacket.getData(), 1, frequencyByte, 0, 2);
                        short frequency = 0;
                        // little-endian: the high byte comes last
                        for (int i = 1; i >= 0; i--) {
                            // For example, bytes {0x80, 0x3E}: at i=1 the frequency is 0x3E, and
                            // at i=0 it becomes 0x3E00 | 0x80 = 0x3E80 = 16000. Values above
                            // 0x7FFF become negative after the cast to short.
                            frequency = (short) ((short) (frequency << 8) | frequencyByte[i] & 0xff);
                        }
                        byte[] sizeByte = new byte[4];
                        System.arraycopy(receivedPacket.getData(), 3, sizeByte, 0, 4);
                        // The size is read from data[3..6], so this branch needs at least seven
                        // data bytes. Byte order is left to ByteUtils.bytesToInt.
                        int size = ByteUtils.bytesToInt(sizeByte);
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.k(frequency, size));
                        }
                    } else if (key2 == 0x18) {
                        byte[] textByte = new byte[receivedPacket.getData().length - 1];
                        System.arraycopy(receivedPacket.getData(), 1, textByte, 0, receivedPacket.getData().length - 1);
                        // Decoded like type-1 text, but it is neither gated by ready nor stored in
                        // lastText.
                        String text = new String(textByte, "UTF-8");
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.i(text + ""));
                        }
                    } else if (key2 == 0x1A) {
                        final byte iRet = receivedPacket.getData()[1];
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.e(iRet));
                        }
                    } else if (key2 == 0x1c) {
                        final byte iRet = receivedPacket.getData()[1];
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.m(iRet));
                        }
                    } else {
                        if (listener != null) {
                            // Any other type-3 key is forwarded as its raw byte.
                            listener.onTextReceived(com.bumptech.glide.h_2.q(key2));
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start for scan data
     */
    private void startScan() {
        // Each call cancels the current scan and clears scanResults, so case 6 can only connect to
        // devices found since the latest scan started.
        DebugLog.log("开始搜索");
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }

        scanResults.clear();
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(2);
        settingsBuilder.setCallbackType(1);
        ScanSettings scanSettings = settingsBuilder.build();
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        filterBuilder.setServiceUuid(ParcelUuid.fromString("000AE20-0000-1000-8000-00805F9B34FB"));
        scanFilters.add(filterBuilder.build());
        scanDisposable = bleClient.scanBleDevices(scanSettings, scanFilters.toArray(new ScanFilter[]{}))
                .subscribe(new Consumer<ScanResult>() {
                    @Override
                    public void accept(final ScanResult scanResult) throws Exception {
                        DebugLog.log("搜索到设备: " + scanResult.toString());
                        String mac = scanResult.getBleDevice().getMacAddress();

                        // Devices are deduplicated by MAC address. A repeat advertisement is still
                        // parsed but is not added or reported again.
                        boolean isContains = false;

                        for (int i = 0; i < scanResults.size(); i++) {
                            if (scanResults.get(i).getBleDevice().getMacAddress().equals(mac)) {
                                isContains = true;
                            }
                        }

                        int type = 0;

                        //获取蓝牙设备广播包数据
                        byte[] scanRecord = scanResult.getScanRecord().getBytes();

                        // walk the advertising records (length, type, value) looking for type 0xFF
                        byte[] manufactureData = null;
                        int index = 0;
                        while (index < scanRecord.length) {
                            // Each record's length byte counts the type byte plus the value. For
                            // example, {0x03, 0xFF, 0x36, 0x01} gives type 0xFF and value {0x36,
                            // 0x01}, and index moves past both. A length of 0 ends the walk.
                            int length = scanRecord[index++] & 0xff;
                            if (length == 0) {
                                break;
                            }
                            int fieldType = scanRecord[index++] & 0xff;
                            byte[] value = Arrays.copyOfRange(scanRecord, index, index + length - 1);
                            index += length - 1;
                            if (fieldType == 0xFF) {
                                manufactureData = value;
                                break;
                            }
                        }
                        //从广播包数据中获取到正确数据，原数据异或0x35就是产品类型
                        if (null != manufactureData) {
                            // From the example value, 0x36 ^ 0x35 gives type 3. A first byte of
                            // 0x80 or above is sign-extended, so the result is negative. Without
                            // manufacturer data the type stays 0.
                            type = manufactureData[0] ^ 0x35;
                        }
                        if (isContains) {

                        } else {
                            scanResults.add(scanResult);
                            if (listener != null) {
                                if (listener != null) {
                                    String name = scanResult.getBleDevice().getName();
                                    String address = scanResult.getBleDevice().getMacAddress();
                                    // The JSON is built by string concatenation, so a device with
                                    // no name appears as the text null.
                                    String json = "{\"cmd\":\"1\",\"state\":\"0\",\"data\":{"
                                            + "\"productType\":\"" + type + "\","
                                            + "\"name\":\"" + name + "\","
                                            + "\"address\":\"" + address + "\""
                                            + "}}";
                                    DebugLog.log("返回搜索到的设备结果：" + json);
                                    listener.onTextReceived(json);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A scan failure only reports the current connection state. It does not
                        // retry.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                        }
                    }
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }


    /**
     * Event (All BLE connection states)
     *
     * @param connectionState connection state
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState connectionState) {
        // Posted on the main thread for each BLE connection state change. Only CONNECTED and
        // DISCONNECTED do anything here.
        switch (connectionState) {
            case CONNECTED:
                deviceState.connected = true;
                // Incoming packets left over from an earlier link are discarded when the new link
                // comes up.
                pendingQueue.clear();
                // The report waits 1500 ms on a separate thread, so the main thread is not blocked
                // and the listener is called from that thread. An interrupt only logs and still
                // reports.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                           Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            DebugLog.log(e.getMessage());

                        }
                        if (listener != null) {
                            DebugLog.log("连接成功");
                            listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                        }
                    }
                }.start();

                break;
            case DISCONNECTED:
                deviceState.connected = false;
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, false));
                }
                // Scanning again clears scanResults, so reconnecting by MAC through case 6 needs
                // the device to be found again.
                startScan();
                break;
            default:
                break;
        }
    }


    /**
     * Dispatches each command through SwitchMaps. Connection and scan cases act at once, and most
     * others append a built packet to commandQueue, which is written only once the send loop runs.
     * Case numbers that have no branch here, such as 2 and 10, and unmapped slots fall to default
     * and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BtCommand btCommand) {
        // command codes are mapped to case numbers through SwitchMaps
        switch (SwitchMaps.commandCodes[(btCommand.getCode() - 1)]) {
            case 1:
                startScan();
                break;
            case 3:
                // Code 7 does not scan while connected. It only reports the current connection
                // state.
                if (deviceState.connected) {
                    if (listener != null) {
                        listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                    }
                    return;
                }
                startScan();
                break;
            case 4:
                if (scanDisposable != null && !scanDisposable.isDisposed()) {
                    scanDisposable.dispose();
                }
                break;
            case 5:
                // Code 5 queues its payload unchanged, as a ready-made packet.
                commandQueue.addLast(btCommand.getPayload());
                break;
            case 6: {
                // Code 2 clears ready before anything else, so a connected device stops forwarding
                // audio and text even though the connection itself is only reported, not changed.
                ready = false;
                if (deviceState.connected) {
                    if (listener != null) {
                        listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                    }
                    return;
                }

                boolean isGet = true;
                // The payload is decoded as a MAC address using the platform default charset and
                // matched exactly, letter case included, against the addresses from the current
                // scan.
                String mac = new String(btCommand.getPayload());
                ScanResult target = null;

                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult result = scanResults.get(i);
                    RxBleDevice info2 = result.getBleDevice();
                    if (info2.getMacAddress() != null) {
                        if (info2.getMacAddress().equals(mac)) {
                            target = result;
                            break;
                        }
                    }
                }
                if (target != null) {
                    RxBleDevice info = target.getBleDevice();
                    // Scanning stops and any earlier connection is dropped before the new
                    // connection starts.
                    if (scanDisposable != null && !scanDisposable.isDisposed()) {
                        scanDisposable.dispose();
                    }
                    if (connectDisposable != null && !connectDisposable.isDisposed()) {
                        connectDisposable.dispose();
                    }
                    deviceState.deviceName = info.getName();
                    deviceState.address = info.getMacAddress();
                    connectDisposable = info.establishConnection(false)
                            .subscribe(new DeviceReadyHandler(this),
                                    new ErrorStateNotifier(this),
                                    Functions.EMPTY_ACTION,
                                    Functions.emptyConsumer());
                    stateDisposable = info.observeConnectionStateChanges().
                            subscribe(new ConnectionStateHandler(this),
                                    new ConnectFailureHandler(this),
                                    Functions.EMPTY_ACTION,
                                    Functions.emptyConsumer());
                    // The send and drain loops start only here, after the connection subscriptions
                    // exist.
                    startSendLoop();
                } else {
                    isGet = false;
                }
                if (!isGet && listener != null) {
                    // When no scanned device matches, the requested MAC is reported instead of the
                    // stored address.
                    listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, mac, deviceState.connected));
                }

                break;
            }
            case 7:
                if (scanDisposable != null && !scanDisposable.isDisposed()) {
                    scanDisposable.dispose();
                }
                break;
            case 8:
                // Code 3 drops the link, empties the queues and stops both timers. Later packets
                // wait in commandQueue until case 6 starts the loop again.
                releaseSubscriptions();
                break;
            case 9:
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.c(deviceState.deviceName, deviceState.address, deviceState.connected));
                }
                break;
            case 11: {
                byte[] payload = btCommand.getPayload();
                // The body is header {0x02, 0x08}, then four zero bytes, then the payload from
                // offset 6. For example, a 3-byte payload gives a 9-byte body.
                byte[] full = new byte[payload.length + 6];
                full[0] = 0x02;
                full[1] = 0x08;
                System.arraycopy(payload, 0, full, 6, payload.length);
                PacketBuilder packetBuilder = new PacketBuilder(Commands.wrap(full), full[0], full[0]);
                byte[] packet = packetBuilder.toBytes();
                ByteUtils.logPacket(packet);
                commandQueue.addLast(packet);
                break;
            }
            case 12: {
                byte[] versionData = {0x02, 0x09};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(versionData), versionData[0], versionData[0]).toBytes());
                break;
            }
            case 13: {
                byte[] payload = btCommand.getPayload();
                // Builds the body {0x00, 0x12, payload[0]}. An empty payload throws
                // ArrayIndexOutOfBoundsException, and nothing is queued.
                byte[] capacityData = {0x00, 0x12, payload[0]};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(capacityData), capacityData[0], capacityData[1], capacityData[2]).toBytes());
                break;
            }
            case 14:
            case 15:
            case 16: {
                // Codes 41, 28 and 15 all set ready and refresh lastText. When the device is not
                // connected, mode becomes 0 and the text is cleared.
                ready = true;
                byte[] payload = btCommand.getPayload();
                if (payload != null) {
                    lastText = new String(payload);
                } else {
                    lastText = "";
                }
                if (deviceState.connected) {
                    deviceState.mode = 1;
                } else {
                    deviceState.mode = 0;
                    lastText = "";
                }
                // Code 28 queues {0x03,0x02,0x01} and leaves the case, code 15 queues {0x01,0x00},
                // and code 41 queues nothing.
                if (btCommand.getCode() == 28) {
                    byte[] temp = {0x03, 0x02, 0x01};
                    commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes());
                    break;
                }
                if (btCommand.getCode() == 15) {
                    byte[] temp = {0x01, 0x00};
                    commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                }
                break;
            }
            case 17:
            case 18: {
                // Mode 2 is reported, together with lastText, right after the packet is queued,
                // before the device has answered.
                deviceState.mode = 2;
                byte[] packet;
                if (btCommand.getCode() == 29) {
                    byte[] temp = {0x03, 0x06, 0x01};
                    packet = new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes();
                } else {
                    byte[] temp = {0x01, 0x03, 0x01};
                    packet = new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes();
                }
                commandQueue.addLast(packet);
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.h(deviceState.mode, lastText));
                }
                break;
            }
            case 19:
            case 20: {
                deviceState.mode = 1;
                byte[] packet;
                // Code 30 queues {0x03,0x08,0x01}, and code 17 queues {0x01,0x03,0x00}. Both
                // switch mode to 1.
                if (btCommand.getCode() == 30) {
                    byte[] temp = {0x03, 0x08, 0x01};
                    packet = new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes();
                } else {
                    byte[] temp = {0x01, 0x03, 0x00};
                    packet = new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes();
                }
                commandQueue.addLast(packet);
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.h(deviceState.mode, lastText));
                }
                break;
            }
            case 21:
            case 22: {
                // Codes 31 and 18 clear ready and report mode 0 before queueing {0x03,0x04,0x01}
                // or {0x01,0x02}, respectively.
                ready = false;
                deviceState.mode = 0;
                if (listener != null) {
                    listener.onTextReceived(com.bumptech.glide.h_2.h(0, lastText));
                }
                if (btCommand.getCode() == 31) {
                    byte[] temp = {0x03, 0x04, 0x01};
                    commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1], temp[2]).toBytes());
                    break;
                }
                byte[] temp = {0x01, 0x02};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 23: {
                byte[] temp = {0x02, 0x00};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[0]).toBytes());
                break;
            }
            case 24: {
                fromIndex = -1;
                // Code 20 has two forms. When an end index is given, the body is {0x02, 0x0c},
                // then the start index at offset 2, the end index at offset 6, and the name at
                // offset 10. For example, a 5-byte name gives a 15-byte body.
                String end = btCommand.getEndIndex();
                if (end != null) {
                    try {
                        String s = new String(btCommand.getPayload(), "UTF-8");
                        String name = "temp_" + s;
                        tempFileName = new String(name);
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    // A start or end index that is not numeric makes parseInt throw
                    // NumberFormatException before anything is queued.
                    fromIndex = Integer.parseInt(btCommand.getFromIndex());
                    DebugLog.log("TRANSFERFILE:name" + tempFileName + ",fromIndex:" + fromIndex + ",end:" + end);
                    byte[] fileName = btCommand.getPayload();
                    String start = btCommand.getFromIndex();
                    byte[] endByte = new byte[fileName.length + 10];
                    endByte[0] = (byte) 0x02;
                    endByte[1] = (byte) 0x0c;
                    byte[] fromIndexByte = ByteUtils.intToBytes(Integer.parseInt(start));
                    System.arraycopy(fromIndexByte, 0, endByte, 2, fromIndexByte.length);
                    byte[] endIndexByte = ByteUtils.intToBytes(Integer.parseInt(end));
                    System.arraycopy(endIndexByte, 0, endByte, 6, endIndexByte.length);
                    System.arraycopy(fileName, 0, endByte, 10, fileName.length);
                    PacketBuilder beginBuilder = new PacketBuilder(Commands.wrap(endByte), endByte[0], endByte[0]);
                    byte[] beginPacket = beginBuilder.toBytes();
                    commandQueue.addLast(beginPacket);
                    break;
                }
                DebugLog.log("TRANSFERFILE1:name" + tempFileName);
                byte[] nameByte = btCommand.getPayload();
                String start = btCommand.getFromIndex();
                // Without an end index, the body is {0x02, 0x02}, then the start index at offset
                // 2, or four zero bytes when none is given, then the name at offset 6.
                byte[] startByte = new byte[nameByte.length + 6];
                startByte[0] = 0x02;
                startByte[1] = 0x02;
                if (start != null) {
                    byte[] startIndexByte = ByteUtils.intToBytes(Integer.parseInt(start));
                    System.arraycopy(startIndexByte, 0, startByte, 2, startIndexByte.length);
                }
                System.arraycopy(nameByte, 0, startByte, 6, nameByte.length);
                PacketBuilder beginBuilder = new PacketBuilder(Commands.wrap(startByte), startByte[0], startByte[0]);
                byte[] beginPacket = beginBuilder.toBytes();
                commandQueue.addLast(beginPacket);
                break;
            }
            case 25: {
                // The third byte stays 0, and only the first two bytes go to PacketBuilder as
                // arguments.
                byte[] delCur = new byte[3];
                delCur[0] = 0x02;
                delCur[1] = 0x07;
                commandQueue.addLast(new PacketBuilder(Commands.wrap(delCur), delCur[0], delCur[1]).toBytes());
                break;
            }
            case 26: {
                byte[] temp = {0x00, 0x03};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 27: {
                byte[] temp = {0x00, 0x0a};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 28:
                // Code 23 queues the prebuilt packet from Commands.defaultPacket.
                commandQueue.addLast(Commands.defaultPacket().toBytes());
                break;
            case 29: {
                byte[] temp = {0x00, 0x0c};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 30: {
                byte[] temp = {0x03, 0x13};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 31: {
                byte[] temp = {0x03, 0x15};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 32: {
                byte[] temp = {0x03, 0x17};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 33: {
                byte[] temp = {0x00, 0x13};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 34: {
                byte[] temp = {0x00, 0x15};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 35: {
                // The client is created only once and reused. Each code 39 opens a new WebSocket
                // request on the shared AndroidAsync client and passes this instance to
                // SocketConnectCallback.
                if (WebSocketClient.instance == null) {
                    WebSocketClient.instance = new WebSocketClient();
                }
                WebSocketClient client = WebSocketClient.instance;
                voiceSession = client;
                com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().websocket(USB_SERVER_IP, (String) null, new SocketConnectCallback(client));
                break;
            }
            case 36:
                if (voiceSession != null) {
                    voiceSession.close();
                    voiceSession = null;
                }
                break;
            case 37:
                // Code 33 runs handlePacket at once on the main thread, skipping pendingQueue and
                // the drain timer.
                handlePacket(btCommand.getPayload());
                break;
            case 38: {
                byte[] temp = {0x00, 0x01};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 39: {
                byte[] temp = {0x03, 0x19};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(temp), temp[0], temp[1]).toBytes());
                break;
            }
            case 40: {
                byte[] key6 = btCommand.getPayload();
                // Builds the body {0x03, 0x1b, payload[0]}, so code 44 needs at least one payload
                // byte.
                byte[] value6s = {0x03, 0x1b, key6[0]};
                commandQueue.addLast(new PacketBuilder(Commands.wrap(value6s), value6s[0], value6s[1], value6s[2]).toBytes());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Subscribes to notifications on readCharacteristic, which must already be set. Each emission
     * is flattened through ObjectCaster and consumed by PendingBytesAppender. ERROR_CONSUMER
     * passes errors to RxJavaPlugins, which leads to the global handler set in onCreate.
     */
    static void subscribeReadCharacteristic(WindBluetoothService service, RxBleConnection bleDevice) {
        service.notifyNDisposable = bleDevice.setupNotification(service.readCharacteristic)
                .subscribeOn(RxSchedulers.mainThread())
                .observeOn(RxSchedulers.mainThread())
                .flatMap(new ObjectCaster(service), false, Integer.MAX_VALUE)
                .subscribe(new PendingBytesAppender(service), Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }


    /**
     * Same chain as the read-characteristic one, but on notifyCharacteristic through ResultCaster
     * and ReceivedBytesAppender. Errors go to ErrorReporter instead of the global handler.
     */
    static void subscribeNotifyCharacteristic(WindBluetoothService service, RxBleConnection bleDevice) {
        service.notifyMDisposable = bleDevice.setupNotification(service.notifyCharacteristic)
                .subscribeOn(RxSchedulers.mainThread())
                .observeOn(RxSchedulers.mainThread())
                .flatMap(new ResultCaster(service), false, Integer.MAX_VALUE)
                .subscribe(new ReceivedBytesAppender(service), new ErrorReporter(service), Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    static void sendPacket(WindBluetoothService service, byte[] data) {
        // Without a connection or a write characteristic nothing is sent, and the caller still
        // removes the packet, so it is lost.
        if (service.bleDevice != null && service.writeCharacteristic != null) {
            if (data.length > 256) {
                double sliceSize = Double.parseDouble("256");
                // Packets longer than 256 bytes are split into ceil(length / 256) slices. For
                // example, 600 bytes gives slices of 256, 256 and 88 bytes. A packet of exactly
                // 256 bytes is sent whole.
                int oneSliceCount = (int) Math.ceil(data.length / sliceSize);

                byte[][] result = new byte[oneSliceCount][];
                for (int i = 0; i < oneSliceCount; i++) {
                    int start = (int) (i * sliceSize);
                    int end = (int) (start + sliceSize);
                    if (end > data.length) {
                        end = data.length;
                    }
                    result[i] = Arrays.copyOfRange(data, start, end);
                }
                // Each slice gets its own write subscription, and the writes are issued in slice
                // order without waiting for earlier ones to finish.
                for (int i = 0; i < oneSliceCount; i++) {
                    final byte[] value = result[i];
                    service.bleDevice.writeCharacteristic(service.writeCharacteristic, value)
                            .subscribe(new EmptyBytesConsumer(service),
                                    new ErrorLogger(service));
                }
            } else {
                service.bleDevice.writeCharacteristic(service.writeCharacteristic, data).subscribe(new IgnoredBytesConsumer(service), new StackTraceLogger(service));
            }
        }
    }

    /**
     * The response text is not used. Each message only sends the current mode and lastText to the
     * listener again.
     */
    @Override
    public void onStringAvailable(String response) {
        if (listener != null) {
            listener.onTextReceived(com.bumptech.glide.h_2.h(deviceState.mode, lastText));
        }
    }

    /**
     * Binary WebSocket data is not read. The buffer is recycled and its contents discarded.
     */
    @Override
    public void onDataAvailable(DataEmitter request, ByteBufferList response) {
        response.recycle();
    }


}
