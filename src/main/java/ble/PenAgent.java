/*
 * Drives a digital pen over either a USB controller or a BLE GATT link, and feeds both into the
 * same three record handlers. USB frames arrive in bleCallback.onData and are routed by their
 * first byte. GATT notifications are queued by enqueueNotification and drained by a single worker
 * thread, which routes them by characteristic UUID. Outgoing GATT writes are serialized through
 * pendingWrites, and onSuccess or onError sends the next one. A BLE link becomes usable only after
 * onDescriptorWritten has confirmed three notification enables in turn. The shared handler turns
 * messages 0, 1 and 2 into pen requests.
 */
package ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.ndk.NdkUtil;
import com.midera.tqlpencomm.pen.JournalWriter;
import com.midera.tqlpencomm.pen.PenCommander;
import com.midera.tqlpencomm.pen.PenDataProcessor;
import com.midera.tqlpencomm.pen.PenModel;
import com.midera.tqlpencomm.pen.PenPacketParser;

import app.usb.FileUtils2;
import app.usb.HexUtils;
import app.usb.LogRecorder;
import app.usb.LogUtils;
import app.usb.UsbController;

import callback.CharacteristicListener;
import callback.ConnectListener;
import callback.DescriptorListener;
import callback.DotReceiver;
import callback.WriteCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PenAgent implements CharacteristicListener, WriteCallback, DescriptorListener {

    /**
     * Created once by getInstance, since the constructor is private.
     */
    private static PenAgent instance;
    private UsbController bleManager;
    private BluetoothAdapter adapter;
    private LeScanner scanSession;
    private LeScanner.ScanListener scanCallback = null;
    private Application application;
    private Runnable scanTimeout;
    /**
     * Set true in the constructor and never changed here, so startScan takes the LeScanner branch
     * rather than adapter.startLeScan.
     */
    private boolean useBleManager;
    private GattManager deviceRegistry;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ConnectListener gattCallback;
    // 到设备的连接，设备当前使用的地址
    String currentAddress;
    private BluetoothGatt gatt;
    private GattWriter commandSender;
    private int connectRetries = 0;
    /**
     * Filled by enqueueNotification on the GATT callback thread and drained by queueWorker; the
     * concurrent queue lets both threads use it without locks.
     */
    ConcurrentLinkedQueue<Notification2> receivedPackets;
    /**
     * Doubles as a busy flag: while it holds anything, including the value-less marker that
     * queueWrite adds, new writes wait here instead of going out.
     */
    ConcurrentLinkedQueue<PendingWrite> pendingWrites;
    private Thread workerThread = null;
    private Runnable queueWorker;
    private SimpleDateFormat dateFormat;
    Handler handler;
    /**
     * Expected number of 10-byte records in a transfer, set by setTotalPackets; while it is 0,
     * processDataPackets reports no progress.
     */
    private int totalPackets = 0;
    private int encryptState;
    private int funcParam;
    /**
     * Records received so far toward totalPackets; reset on disconnect and by setReceivedCount.
     */
    int receivedCount = 0;
    int retryCount = 0;
    /**
     * -1 when disconnected, STATE_IDLE (0) once BLE notifications are set up, and connectedState
     * (1) after a USB connect.
     */
    int connectionState;
    private int connectedState;
    public static final int STATE_IDLE = 0;
    boolean ready = true;

    private PenCommander penController;
    private PenPacketParser penReader;
    private PenDataProcessor penProcessor;
    /**
     * Owns the timeout runnables that connect posts and that onDisconnected and
     * onFlashInfoReceived cancel.
     */
    Heartbeat heartbeat;

    private int progress;

    DotReceiver listener;
    private UsbController.UsbCallback bleCallback;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private PenAgent(Application app) {
        this.connectRetries = 0;
        this.scanCallback = null;
        this.workerThread = null;
        this.receivedPackets = new ConcurrentLinkedQueue<>();
        this.pendingWrites = new ConcurrentLinkedQueue<>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.totalPackets = 0;
        this.receivedCount = 0;
        this.retryCount = 0;
        this.connectionState = -1;
        this.connectedState = 1;
        this.ready = true;

        new ArrayList<>();

        // The no-argument Handler binds to the Looper of the thread that first calls getInstance.
        // Message 0 sends the default frame, 1 asks for sensitivity and 2 asks for pen data;
        // StartupSequence posts them in that order, and any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message paramMessage) {
                int what = paramMessage.what;
                if (what != 0) {
                    if (what != 1) {
                        if (what == 2) {
                            requestStatus();
                        }
                    } else {
                        checkTimeout();
                    }
                } else {
                    pollPenController(PenAgent.this);
                }
            }
        };

        this.bleCallback = new UsbController.UsbCallback() {
            public void onConnected() {
                // Set before the startup requests are posted a few lines below.
                PenModel.penType = 4;

                connectionState = connectedState;
                // Runs on its own thread because StartupSequence sleeps between the messages it
                // posts.
                new Thread(new StartupSequence(PenAgent.this)).start();
                if(listener != null) {
                    listener.onConnected();
                    listener.onPenFound("TQL-Q01");
                }
            }

            public void onDetached() {
                listener.onDisconnected();
                connectionState = -1;
            }

            public void onError(String resp) {
                connectionState = -1;
            }

            // Frames are laid out as command code, payload length, then payload. A frame under two
            // bytes, or one whose length byte claims more than is present, is dropped; bytes past
            // the declared length are ignored. Example: {0xD2, 0x0A, ten bytes} copies the ten
            // bytes and hands them to processDataPackets.
            public void onData(byte[] value) {
                String data = HexUtils.toSpacedHexUpper(value);

                String penConnectionState = LogUtils.EMPTY;
                if (value == null || value.length < 2) {
                    return;
                }
                int cmdCode = value[0] & 0xFF;
                int len = value[1] & 0xFF;
                if (len > value.length - 2) {
                    return;
                }

                byte[] data1 = new byte[len];
                System.arraycopy(value, 2, data1, 0, len);
                // The three codes mirror the GATT routing in queueWorker: 0xD1 goes where
                // commandUuid goes, 0xD0 where penDataUuid goes, and 0xD2 where replyUuid goes.
                // Any other code is ignored.
                if (cmdCode == 0xD1) {
                    processCommandPackets(PenAgent.this, data1);
                } else if (cmdCode == 0xD0) {
                    penReader.handlePacket(data1);
                } else if (cmdCode == 0xD2) {
                    processDataPackets(PenAgent.this, data1);
                }
            }
		};


        // Posted by startScan to fire after the scan duration. It stops whichever scanner is
        // active and reports a timeout to scanCallback, which only the adapter branch of startScan
        // sets.
        scanTimeout = new Runnable() {
			@Override
			public void run() {
                if (scanSession != null)
                    scanSession.stopScan();
                if (adapter != null && adapter.isEnabled()) {
                    adapter.stopLeScan(leScanCallback);
                }
                if (scanCallback != null) {
                    scanCallback.onError(new BleError("扫描超时"));
                }

			}
		};

        // Passes on only advertisements that HexUtils.hasFfMarker accepts. A NullPointerException
        // from the check or the listener is swallowed, so it does not escape the system scan
        // callback.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                try {
                    if (scanCallback != null && HexUtils.hasFfMarker(scanRecord)) {
                        scanCallback.onDeviceFound(device, rssi, scanRecord);
                    }
                } catch (NullPointerException exception) {
                    exception.toString();
                    String msg = LogUtils.EMPTY;
                }
            }
		};

        // Handles a dropped GATT link. The heartbeat timeout is cancelled first so it no longer
        // fires after the link is gone. Then the GATT is closed, the registry and both queues are
        // emptied, and the counters and state are reset before the listener hears of it.
        gattCallback = new GattConnectListener() {
			@Override
			public void onDisconnected(BluetoothGatt gatt, int status, int newState) {
                handler.removeCallbacks(heartbeat.timeoutRunnable);
                String address = gatt.getDevice().getAddress().toUpperCase();
                String msg = LogUtils.EMPTY;
                releaseDevice(address);
                resetConnection();
                receivedPackets.clear();
                receivedCount = 0;
                retryCount = 0;
                pendingWrites.clear();
                connectionState = -1;
                listener.onDisconnected();
            }
		};

        new ArrayList<>();
        new ArrayList<>();
        // Runs forever on workerThread. It polls one notification at a time, routes it by
        // characteristic UUID, and sleeps 10 ms when the queue is empty so an idle link does not
        // spin. Any exception is printed and the loop goes on, so one bad packet does not stop
        // later ones.
        queueWorker = new Runnable() {
            public void run() {
                while (true) {
                    try {
                        if (!receivedPackets.isEmpty()) {
                            Notification2 packet = receivedPackets.poll();
                            if (packet != null) {
                                synchronized (packet) {
                                    UUID notificationUuid = packet.uuid;
                                    byte[] responseData = packet.data;

                                    // Notifications from any other characteristic are dropped.
                                    if (notificationUuid.equals(BleUuids.commandUuid)) {
                                        processCommandPackets(PenAgent.this, responseData);
                                    } else if (notificationUuid.equals(BleUuids.penDataUuid)) {
                                        penReader.handlePacket(responseData);
                                    } else if (notificationUuid.equals(BleUuids.replyUuid)) {
                                        processDataPackets(PenAgent.this, responseData);
                                    }
                                }
                            }
                        } else {
                            int penType = PenModel.penType;
                            Thread.sleep(10);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        application = app;
        bleManager = UsbController.getInstance(app.getApplicationContext());
        // USB events reach this agent only through bleCallback, registered here.
        bleManager.setCallback(bleCallback);
        useBleManager = true;
        deviceRegistry = new GattManager();
        // Starting pen type before any link reports one; the USB connect sets 4.
        PenModel.penType = 8;

        // The constructor runs once per process through getInstance, so only one worker thread
        // drains receivedPackets.
        if (workerThread == null) {
            workerThread = new Thread(queueWorker);
        }
		workerThread.start();
        new JournalWriter().start();

        // Created after the worker starts; setListener later hands the same DotReceiver to the
        // parser, the processor and the heartbeat.
        penController = new PenCommander(this, bleManager, handler);
        penReader = new PenPacketParser(this, handler);
        penProcessor = PenDataProcessor.getInstance(this);
        heartbeat = new Heartbeat(this);
    }

    /**
     * Reads bytes 0 to 9, so the array needs at least ten; processDataPackets only passes 10-byte
     * slices whose first byte is 0xE1. Each byte is zero-padded to two hex digits in the joined
     * string.
     */
    private void parseReply(byte[] value) {
        int zero = HexUtils.ZERO;

        String bat_a = Integer.toHexString(value[0] & 0xFF);
        String bat_m = Integer.toHexString(value[1] & 0xFF);

        String year = Integer.toHexString(value[2] & 0xFF);
        String month = Integer.toHexString(value[3] & 0xFF);
        String day = Integer.toHexString(value[4] & 0xFF);
        String hour = Integer.toHexString(value[5] & 0xFF);
        String minute = Integer.toHexString(value[6] & 0xFF);
        String second = Integer.toHexString(value[7] & 0xFF);
        String thousandths = Integer.toHexString(value[8] & 0xFF);
        String bluetooth = Integer.toHexString(value[9] & 0xFF);

        if ((value[1] & 0xFF) == 0x01) {
            byte type = value[0];
        }
        String spaceData = HexUtils.padLeadingZero(bat_a)+ " "+HexUtils.padLeadingZero(bat_m)+" "+HexUtils.padLeadingZero(year)+" "+
	            HexUtils.padLeadingZero(month)+" "+HexUtils.padLeadingZero(day)+" "+HexUtils.padLeadingZero(hour)+" "+HexUtils.padLeadingZero(minute)+" "+
	            HexUtils.padLeadingZero(second)+" "+HexUtils.padLeadingZero(thousandths)+" "+HexUtils.padLeadingZero(bluetooth);
        if(spaceData.equals("")){
            String msg = LogUtils.EMPTY;
            return;
        }
        try {
            // In a 10-byte record, bytes 3 to 9 give fourteen hex digits, which always fit a
            // positive long. After the low 10 bits are dropped, the bottom 16 bits and the next
            // four bytes are split out. Example: a value of 0x12345 shifted left by 10 leaves
            // hexint 0x12345, so low is 0x2345 and byte0 is 1.
            if (value[0] == (byte) 0xE1 && value[1] == (byte) 0x8) {
                String dataea = HexUtils.toHexUpper(Arrays.copyOfRange(value, 3, value.length));
                long hexint = Long.parseLong(dataea, 16);
                hexint = hexint >> 10;
                long low = hexint % 0x10000;
                long byte3 = hexint / 0x10000 / 256 / 256 / 256 % 256;
                long byte2 = hexint / 0x10000 / 256 / 256 % 256;
                long byte1 = hexint / 0x10000 / 256 % 256;
                long byte0 = hexint / 0x10000 % 256;
            }
        } catch (Exception exception) {
            exception.toString();
            String msg = LogUtils.EMPTY;
        }
    }


    // --------------------------------- Public API ---------------------------------
    public void resetConnection() {
        // Called from the GATT disconnect handler right after releaseDevice for the dropped
        // address.
        deviceRegistry.clearAll();
        currentAddress = null;
    }


    /**
     * Registry keys are upper-case because connect uppercases the address before put, so this
     * lookup uppercases too. A null or empty address skips the close but still clears
     * currentAddress.
     */
    final synchronized void releaseDevice(String address) {
        if (address != null && !address.equals("")) {
            deviceRegistry.closeGatt(address.toUpperCase());
        }
        currentAddress = null;
    }


/**
 * Scans for 5 s and connects when an advertisement's MAC matches address, ignoring case; connect
 * begins by stopping the scan. Scan errors, including the timeout, are ignored.
 */
final void scanForDevice(String address) {
        String msg = LogUtils.EMPTY;
        startScan(5000, new LeScanner.ScanListener() {
            public void onError(BleError error) {
            }

            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] advertisementData) {
                if (address.equalsIgnoreCase(device.getAddress().toString())) {
                    connect(address);
                }
            }
        });
    }


    /* --------------------------------- Singleton ---------------------------------*/

    public static PenAgent getInstance(Application application) {
		// Double-checked creation locked on a string literal. Literals are interned, so every
		// caller synchronizes on the same object. The native analysis init runs only on the call
		// that creates the instance.
		if (instance == null) {
			synchronized ("PenCommAgent") {
				if (instance == null) {
                    instance = new PenAgent(application);

					FileUtils2.appContext = application.getApplicationContext();
					// 只初始化一次
					NdkUtil.INSTANCE.InitAnalysis();
				}
            }
        }
        return instance;
    }

    /**
     * Target of handler message 0.
     */
    static void pollPenController(PenAgent agent) {
        agent.penController.sendDefaultFrame();
    }

    /**
     * Accepts only payloads whose length is a multiple of 10 and hands each 10-byte record to
     * penProcessor with the flag true. Other lengths are dropped silently, and an empty payload
     * does nothing. Example: 30 bytes give records at offsets 0, 10 and 20.
     */
    static void processCommandPackets(PenAgent agent, byte[] value) {
        int length = value.length;
        try {
            if (length % 10 == 0) {
                for (int arrayIndex = 0; arrayIndex < length / 10; arrayIndex++) {
                    byte[] buffer = new byte[10];
                    System.arraycopy(value, arrayIndex * 10, buffer, 0, 10);
                    agent.penProcessor.analyze(buffer, true);
                    agent.penProcessor.setFilterEnabled(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads packetData[0] before any check, so an empty array throws here. A payload led by 0xE1
     * is split into records without progress counting; any other payload updates progress first.
     */
    static void processDataPackets(PenAgent agent, byte[] packetData) {
        byte packetType = packetData[0];
        int currentPenType = PenModel.penType;
        String hexData = HexUtils.toSpacedHexUpper(packetData);
        DotReceiver rawAdapter = agent.listener;
        String tag = LogUtils.EMPTY;
        if (packetData[0] == (byte) 0xE1) {
            int packetCount = packetData.length;
            // Only lengths that are a multiple of 10 are processed. Each record is routed by its
            // own first byte, not by the payload's.
            if (packetCount % 10 == 0) {
                for (int index = 0; index < packetCount / 10; index++) {
                    byte[] packet10 = new byte[10];
                    System.arraycopy(packetData, index * 10, packet10, 0, 10);
                    synchronized (agent) {
                        if (packet10[0] == (byte) 0xE1) {
                            agent.parseReply(packet10);
                        } else {
                            agent.penProcessor.analyze(packet10, false);
                            agent.penProcessor.setFilterEnabled(true);
                        }
                    }
                }
            }
        } else {
            try {
                int length = packetData.length;
                if (length % 10 == 0) {
                    // Progress needs a listener and a known total. Example: with totalPackets 200
                    // and receivedCount 0, a 30-byte payload makes receivedCount 3, and 3/200*100
                    // = 1.5 truncates to 1. A first 10-byte payload against a total of 1000 gives
                    // 0, which is raised to 1 so progress never reads 0. Values over 100 are not
                    // reported.
                    if ((rawAdapter != null) && (agent.totalPackets > 0)) {
                        agent.receivedCount += length / 10;
                        agent.progress = ((int) ((float) agent.receivedCount / agent.totalPackets * 100.0F));
                        if (agent.progress <= 0) {
                            agent.progress = 1;
                        }
                        if (agent.progress <= 100) {
                            rawAdapter.onProgress(agent.progress);
                        }
                    }
                    for (int index = 0; index < length / 10; index++) {
                        byte[] packet10 = new byte[10];
                        System.arraycopy(packetData, index * 10, packet10, 0, 10);
                        // Locking on the agent keeps records from the USB thread and from the
                        // worker thread from being analyzed at once. It shares the monitor with
                        // releaseDevice and unpairDevice.
                        synchronized (agent) {
                            if (packet10[0] == (byte) 0xE1) {
                                agent.parseReply(packet10);
                            } else {
                                agent.penProcessor.analyze(packet10, false);
                                agent.penProcessor.setFilterEnabled(true);
                            }
                        }
                    }
                    throw null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /*
     * 建立连接
     * */
    public boolean connect(String address) {
        // Fails fast, calling onConnectFailed, when Bluetooth is off, the address is empty, or the
        // registry already reports it; that check uses the caller's spelling before uppercasing.
        // Otherwise it releases any current link, then opens a new GATT, reconnects a known one,
        // or rescans.
        String tag = LogUtils.EMPTY;

        stopScanning();
        boolean success = isBluetoothEnabled();
        boolean connected = false;
        if (!success) {
            listener.onConnectFailed();
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            listener.onConnectFailed();
            return false;
        }
        if (deviceRegistry.contains(address)) {
            listener.onConnectFailed();
            return false;
        }

        try {
            // Blocks the calling thread for half a second before touching any link.
            Thread.sleep(500);

            if (currentAddress != null && !currentAddress.equals("")) {
                // 释放当前连接
                releaseDevice(currentAddress);
            }
            address = address.toUpperCase();
            // A callback kept in the registry is reused; in either case it gets gattCallback so
            // disconnects reach this agent.
            GattCallback callback = deviceRegistry.getCallback(address);
            if (callback == null) {
                callback = new GattCallback();
            }
            callback.setConnectListener(gattCallback);
            gatt = deviceRegistry.getGatt(address);
            if (gatt == null) {  // 新设备
                String msg = "  app->pen : 发起配对请求 ";
                LogRecorder.getInstance().append(msg);
                Context applicationContext = application.getApplicationContext();
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                if (device != null) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Above API 23 the four-argument connectGatt is used with transport 2,
                    // Android's TRANSPORT_LE, which forces a BLE link; autoConnect false asks for
                    // a direct connection attempt.
                    if (sdkInt > 23) {
                        gatt = device.connectGatt(applicationContext, false, callback, 2);
                    } else {
                        gatt = device.connectGatt(applicationContext, false, callback);
                    }
                } else {
                    gatt = null;
                }
                if (gatt == null) {
                    listener.onDisconnected();
                    return false;
                } else {
                    // Only new GATTs get this agent as write and characteristic listener, and they
                    // are stored under the uppercased address.
                    callback.setWriteListener(this);
                    callback.setCharacteristicListener(this);
                    deviceRegistry.put(address, gatt, callback);
                }
            } else if (!deviceRegistry.contains(address)) {
                // A GATT found by getGatt whose address contains() does not report is reconnected
                // in place.
                gatt.connect();
            } else {
                // Otherwise the link is released and, after 1 s, found again by a 5 s scan.
                // retryCount values 0 through 3 allow four such rescans until a disconnect resets
                // it.
                releaseDevice(address);
                Thread.sleep(1000);
                if (retryCount <= 3) {
                    scanForDevice(address);
                    retryCount++;
                }
            }
            // true means a connection was started, not that it is ready; readiness comes with
            // onDescriptorWritten.
            connected = true;
        } catch (Exception ex) {
            ex.toString();
            String msg = LogUtils.EMPTY;
            listener.onDisconnected();
        }
        // Every path that gets this far, including the exception path, arms the 15 s heartbeat
        // timeout; onDisconnected cancels it.
        handler.postDelayed(heartbeat.timeoutRunnable, 15000);
        return connected;
    }

    public synchronized void unpairDevice(String address) {
        if (address != null && !address.equals("")) {
            // Besides closing the GATT entry, it also releases the USB controller.
            deviceRegistry.disconnect(address.toUpperCase());
            bleManager.release();
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public void onDisconnect() {
        String a = LogUtils.EMPTY;
        // For pen types above 7, sets PenModel.pendingFlag before asking penController for all pen
        // info.
        if (PenModel.penType > 7) {
            PenModel.pendingFlag = true;
        }

        penController.requestAllInfo();
    }

    public void startSession() {
        penController.startSession();
    }

    public void requestStatus() {
        penController.requestPenData();
    }

    public void resetPen() {
        String msg = LogUtils.EMPTY;
        penController.requestVersion();
    }

    public void checkTimeout() {
        penController.requestSensitivity();
    }

    public PenStatus getPenStatus() {
        return penReader.getPenInfo();
    }

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    /** The flash reply of a newer-layout pen (0xDB) answers requestAllInfo's flash request. */
    public void onFlashInfoReceived() {
        // Cancelling heartbeat.flashInfoTimeout here is what stops it from firing once that reply
        // has come.
        handler.removeCallbacks(heartbeat.flashInfoTimeout);
    }

    /** The type reply (0xE5) named a dual pen (type 3); reported as the USB connect reports its pen. */
    public void onDualPenDetected() {
        listener.onPenFound(PenModel.getModelName(PenModel.penType));
    }

    /** The type reply (0xE5) named a newer model (above 7, or 23). */
    public void onNewModelDetected() {
        listener.onPenFound(PenModel.getModelName(PenModel.penType));
    }

    /** 0 once the pen confirms a key reset (0xC3). */
    public void setEncryptState(int encryptState) {
        this.encryptState = encryptState;
    }

    /** The pen's function parameter in tens (0xC1); 0 after a successful key write. */
    public void setFuncParam(int funcParam) {
        this.funcParam = funcParam;
    }

    /**
     * Check whether Bluetooth is enabled
     */
    public boolean isBluetoothEnabled() {
        // False when the device has no Bluetooth adapter at all.
        boolean m = BluetoothAdapter.getDefaultAdapter() != null;
        if (m) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return false;
    }

    public boolean isCurrentConnected() {
        return deviceRegistry.contains(currentAddress);
    }

    public boolean isConnected(String address) {
        return deviceRegistry.contains(address);
    }

    /**
     * Check whether BLE is supported on this device
     */
    public boolean isBleSupported() {
        return application.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }


    /**
     * Entry of the write queue. queueWrite fills the fields directly, while the four-argument
     * constructor assigns nothing, which leaves a marker whose value is null.
     */
    private class PendingWrite {
        public String address;
        public String serviceUuid;
        public String characteristicUuid;
        public byte[] value;
        public PendingWrite() {}
        public PendingWrite(String address, String service, String characteristic, byte[] value) {}
    }

    /**
     * Runs on the GATT callback thread; the array from getValue is stored as returned, and the
     * worker thread handles it later.
     */
    public void enqueueNotification(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        Notification2 packet = new Notification2();
        packet.uuid = uuid;
        packet.data = data;
        receivedPackets.add(packet);
    }

    @Override
    public void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Each confirmed descriptor write enables the next characteristic: after f101 comes fff1
        // in service fff0, after fff1 comes f202 in service f200, and after f202 the link is
        // reported ready. A write on any other characteristic changes nothing.
        if ("0000f101-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            String str = LogUtils.EMPTY;
            enableNotifications(currentAddress, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
        } else if ("0000fff1-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            String str = LogUtils.EMPTY;
            enableNotifications(currentAddress, "0000f200-0000-1000-8000-00805f9b34fb", "0000f202-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
        } else if ("0000f202-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            String str = LogUtils.EMPTY;
            listener.onConnected();
            String msg = "  app->pen : 配对成功 ";
            LogRecorder.getInstance().append(msg);
            // STATE_IDLE marks the BLE link usable. pendingWrites is cleared so no earlier
            // in-flight marker holds back the first commands.
            connectionState = STATE_IDLE;
            pendingWrites.clear();
            penController.requestBattery();

            // Sends the seconds elapsed since 2010-01-01 00:00:00 in local time; formatting and
            // reparsing the current time drops the milliseconds. Example: exactly one day past
            // that point gives 86400.
            Date nowTime = new Date(System.currentTimeMillis());
            String dateTime = dateFormat.format(nowTime);
            try {
                Date date1, date2;
                date1 = dateFormat.parse(dateTime);
                date2 = dateFormat.parse("2010-01-01 00:00:00");
                long time = (date1.getTime() - date2.getTime())/1000;//相差秒
                long m = date1.getTime();
                long m2 = date2.getTime();
                penController.syncTime(time);
            } catch (Exception e) {
                String msg2 = e.getMessage();
                String msg1 = LogUtils.EMPTY;
            }


        }
    }

    private class Notification2 {
        public UUID uuid;
        public byte[] data;
    }

    /*------------------------------- write to pen ------------------------------------*/
    @Override
    public void onError(BleError error) {
        // A failed write still sends the next queued write, so one error does not stall the queue.
        if (!pendingWrites.isEmpty()) {
            PendingWrite pw;

            // Skips value-less in-flight markers. Since && binds before ||, a marker ends the loop
            // only once the queue has run empty.
            do {
                pw = pendingWrites.poll();
            } while (pw == null || pw.value == null && !pendingWrites.isEmpty());
            GattCallback callback;
            callback = deviceRegistry.getCallback(pw.address);
            if (commandSender == null) {
                commandSender = new GattWriter(this);
            }
            commandSender.setCallback(this);
            try {
                // The 100 ms pause runs on the thread that delivered the callback.
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            commandSender.writeCharacteristic(deviceRegistry.getGatt(pw.address), callback, pw.serviceUuid, pw.characteristicUuid, pw.value);
        }


    }

    public void onStop() {
        penController.requestName();
    }

    /**
     * Same dequeue-and-write step as onError, driven here by a completed characteristic
     * write.
     */
    @Override
    public void onSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!pendingWrites.isEmpty()) {
            PendingWrite pw;
            // Same marker-skipping loop as in onError, with the same && before || grouping.
            do {
                pw = pendingWrites.poll();
            } while (pw == null || pw.value == null && !pendingWrites.isEmpty());
            // Do next
            GattCallback callback = deviceRegistry.getCallback(pw.address);
            if (commandSender == null) {
                commandSender = new GattWriter(this);
            }
            commandSender.setCallback(this);
            try {
                int penType = PenModel.penType;
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            // The next write's completion calls back here again, so the queue drains one write at
            // a time.
            commandSender.writeCharacteristic(deviceRegistry.getGatt(pw.address), callback, pw.serviceUuid, pw.characteristicUuid, pw.value);
        }
    }

    /**
     * 设置总包数
     */
    public void setTotalPackets(int total) {
        // Must be set before a transfer for processDataPackets to report progress.
        totalPackets = total;
    }

    /*------------------------------- scan ------------------------------------*/
    /**
     * Start BLE scan with timeout
     */
    public void startScan(int scanDuration, LeScanner.ScanListener callback) {
        // Cancels any earlier timeout first, so only one is pending at a time.
        handler.removeCallbacks(scanTimeout);
        if (useBleManager) {
            // The LeScanner is built once and reused, taking the new listener and duration on each
            // call.
            if (scanSession == null) {
                scanSession = new LeScanner(scanDuration, callback);
            }
            String msg = LogUtils.EMPTY;
            scanSession.setListener(callback);
            scanSession.setTimeoutMs(scanDuration);
            if (isBluetoothEnabled()) {
                scanSession.startScan();
            } else {
                // With Bluetooth off, it only asks the adapter to enable and starts no scan on
                // this call, yet the timeout below is still posted.
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                String msg = LogUtils.EMPTY;
                // The adapter path keeps the listener in scanCallback for leScanCallback and
                // scanTimeout.
                scanCallback = callback;
                adapter.startLeScan(leScanCallback);
            }
        }
        handler.postDelayed(scanTimeout, scanDuration);
    }

    // 此次接收到的数据包，在总包数中的计数值，百分比计算的中间值
    public void setReceivedCount(int sendCount) {
        this.receivedCount = sendCount;
    }

    public void setListener(DotReceiver listener) {
        // Hands the same receiver to the packet parser, the processor and the heartbeat. Several
        // connection paths call listener without a null check, so set it before connecting.
        this.listener = listener;
        penReader.setPenListener(this.listener);
        penProcessor.setListener(this.listener);
        heartbeat.setListener(this.listener);
    }

    public void resumePen() {
        penController.sendPing();
    }

    public void disconnect() {
        // Acts only on the GATT that connect stored; releaseDevice closes it by its address.
        if (gatt != null) {
            String address = gatt.getDevice().getAddress();
            releaseDevice(address);
            gatt = null;
            currentAddress = null;
        }
    }

    public void clearPenState() {
        String msg = LogUtils.EMPTY;
        penController.requestMemory();
    }

    public void stopScanning() {
        // Cancels the pending timeout so a deliberate stop is not reported as a timeout; each
        // scanner is stopped only while Bluetooth is on.
        handler.removeCallbacks(scanTimeout);
        if (scanSession != null && isBluetoothEnabled()) {
            scanSession.stopScan();
        }
        if (adapter != null && isBluetoothEnabled()) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    public void setPenMode(boolean b) {
        String msg = LogUtils.EMPTY;
        penController.setOpenMode(b);
    }

    /**
     * When nothing is pending, the write goes out at once and an empty entry is queued to mark it
     * in flight. While the queue is non-empty, new writes wait for onSuccess or
     * onError to send them.
     */
    public void queueWrite(String address, String serviceUUID, String characteristicUUID, byte[] value) {
        PendingWrite pendingWrite = new PendingWrite();
        pendingWrite.address = address;
        pendingWrite.serviceUuid = serviceUUID;
        pendingWrite.characteristicUuid = characteristicUUID;
        pendingWrite.value = value;
        if (!pendingWrites.isEmpty()) {
            pendingWrites.add(pendingWrite);
            return;
        }
        GattCallback callback;
        callback = deviceRegistry.getCallback(address);
        String msg = LogUtils.EMPTY;
        if (commandSender == null) {
            commandSender = new GattWriter(this);
        }
        commandSender.setCallback(this);
        commandSender.writeCharacteristic(deviceRegistry.getGatt(address), callback, serviceUUID, characteristicUUID, value);
        // The marker goes in after the write is issued; onSuccess or onError drops it when it
        // takes the next entry.
        pendingWrites.add(new PendingWrite(address, serviceUUID, characteristicUUID, null));
        pendingWrites.size();

    }

    public void enableNotifications(String address, String serviceUuid, String characteristicUuid, String descriptorUuid) {
        // Succeeds only if the service, characteristic and descriptor all exist and both the local
        // notification switch and the descriptor write start. Completion arrives later in
        // onDescriptorWritten.
        GattCallback callback = deviceRegistry.getCallback(address);
        if (callback == null) {
            String msg = LogUtils.EMPTY;
            return;
        }
        callback.setDescriptorListener(this);
        Objects.toString(deviceRegistry.getGatt(address));
        String msg = LogUtils.EMPTY;
        BluetoothGatt gatt = deviceRegistry.getGatt(address);
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        boolean success = false;
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
            if (characteristic != null) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
                if (descriptor != null) {
                    // The callers pass 00002902, the Client Characteristic Configuration
                    // descriptor, which receives ENABLE_NOTIFICATION_VALUE.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // && skips writeDescriptor when the local switch fails.
                    success = gatt.setCharacteristicNotification(characteristic, true) && gatt.writeDescriptor(descriptor);
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        // On failure the device is released and, after 500 ms, rescanned. connectRetries values 0
        // through 3 allow four rescans; the fifth failure gives up, notifies the listener, and
        // clears the queues and counters.
        if (!success) {
            releaseDevice(address);
            try {
                Thread.sleep(500);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            if (connectRetries > 3) {
                listener.onDisconnected();
                currentAddress = null;
                receivedPackets.clear();
                pendingWrites.clear();
                receivedCount = 0;
                connectRetries = 0;
                String msg2 = LogUtils.EMPTY;
                return;
            }
            StringBuilder builder2 = new StringBuilder();
            builder2.append("writeDescriptor error serviceCount=").append(connectRetries);
            Objects.requireNonNull(builder2.toString());
            scanForDevice(address);
            connectRetries += 1;
            return;
        }
        // A success resets the retry budget for the next link.
        connectRetries = 0;
    }

    /**
     * The GATT connection listener that PenAgent hands to GattCallback, which reaches the agent
     * through it. A dropped connection arrives as onConnectionStateChanged.
     */
    abstract class GattConnectListener implements ConnectListener {
        PenAgent getPenAgent() {
            return PenAgent.this;
        }

        void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
            // Forwards every state change to onDisconnected, whatever newState is.
            onDisconnected(gatt, status, newState);
        }
    }
}
