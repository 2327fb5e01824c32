/*
 * Drives one USB device, matched by vendor id 3141 and product id 28825, through attach,
 * permission, open, read, write and detach. A receiver registered in the constructor reacts to
 * attach, detach and permission broadcasts and calls openDevice, which either asks for permission
 * or claims interface 0, picks interrupt endpoints and starts ReadTask and ResponseDispatcher on
 * the shared pool. ReadTask queues incoming packets whose first byte is 0xD0, 0xD1 or 0xD2, and
 * ResponseDispatcher drains them to the callback. SendTask and PeriodicSender write outgoing data,
 * and closeAll stops the loops through their flags.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UsbController
{

    private static UsbController instance;

    /**
     * onData is called from a pool thread with each accepted packet. onConnected and onError come
     * from whichever thread runs openDevice, including the receiver.
     */
    public interface UsbCallback {
        void onConnected();
        void onError(String error);
        void onData(byte[] data);
        void onDetached();
    }
    //上下文
    private Context context;
    /**
     * Read by the receiver and the pool threads at the moment they report; null silences every
     * report.
     */
    private UsbCallback callback;
    //usb管理类
    private UsbManager usbManager;
    //线程池
    private ThreadPoolExecutor executor;
    //设备连接
    private UsbDeviceConnection connection;
    //usb接口
    private UsbInterface usbInterface;
    //usb传输方式
    private String transferMode = "";

    /**
     * The read loop started by openDevice, kept so closeAll can stop it.
     */
    private ReadTask recorder;
    /**
     * The loop from startPeriodicSend, kept so closeAll can stop it.
     */
    private PeriodicSender sender;



    // 添加一个标志位，默认为false
    private boolean receiverRegistered = false;
    /**
     * Handles only devices with vendor id 3141 and product id 28825; broadcasts about any other
     * device are ignored.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                    || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
            {
                if (usbDevice != null && usbDevice.getVendorId() == 3141 && usbDevice.getProductId() == 28825)
                {
                    openDevice(usbDevice);
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
            {
                // The callback hears about the detach before closeAll stops the worker loops and
                // clears queued packets.
                if (usbDevice != null && usbDevice.getVendorId() == 3141 && usbDevice.getProductId() == 28825)
                {
                    if (callback != null)
                    {
                        callback.onDetached();
                    }

                    closeAll();
                }
            }
            else if (action.equals("com.android.example.USB_PERMISSION"))
            {
                // This result comes from the PendingIntent built in openDevice. On a grant,
                // openDevice runs again and now passes its hasPermission check; a denial is
                // reported as an error.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                {
                    if (usbDevice != null && usbDevice.getVendorId() == 3141 && usbDevice.getProductId() == 28825)
                    {
                        openDevice(usbDevice);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onError("usb device no permission");
                    }
                }
            }
        }
    };


    /**
     * Lazily builds the shared instance with double-checked locking. The context passed on the
     * first call is kept, and later contexts are ignored.
     */
    public static UsbController getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (UsbController.class)
            {
                if (instance == null)
                {
                    instance = new UsbController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers the receiver, then fills in the manager, the queue and the pool; release undoes
     * the registration.
     */
    public UsbController(Context context)
    {
        this.context = context;
        // 添加标志位判断防止多次注册广播
        if (!receiverRegistered)
        {

            //注册广播接收者
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.android.example.USB_PERMISSION");

            // RECEIVER_NOT_EXPORTED exists from API 33; from Android 14 a receiver for a non-system
            // action must carry it. The permission result comes from this app's own pending intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                context.registerReceiver(usbReceiver, filter);
            }
            receiverRegistered = true;
        }

        //初始化UsbManager
        if (usbManager == null)
        {
            LogUtils.log("为空 开始初始化UsbManager");
            usbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
        }
        //初始化响应队列
        if (responseQueue == null)
        {
            LogUtils.log("为空 开始初始化响应队列");
            responseQueue = new ConcurrentLinkedQueue();
        }
        //初始化线程池
        if (executor == null)
        {
            // Zero core threads, no thread limit and a SynchronousQueue mean each task gets an
            // idle or a new thread at once, so the endless read and dispatch loops never delay a
            // send. Idle threads end after 3 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

    }


    /**
     * Stops the loops first, then releases the interface and closes the connection, then
     * unregisters. receiverRegistered keeps a second call from unregistering twice, which Android
     * rejects with IllegalArgumentException.
     */
    public void release()
    {
        closeAll();
        if (connection != null && usbInterface != null)
        {
            connection.releaseInterface(usbInterface);
            connection.close();
            usbInterface = null;
        }

        if (receiverRegistered)
        {
            context.unregisterReceiver(usbReceiver);
            receiverRegistered = false; // 重置标志位
        }
    }

    /**
     * With several endpoints, keeps the interrupt ones by direction, a later match replacing an
     * earlier one. With a single endpoint, takes it only if it is an interrupt IN endpoint.
     * Endpoints of other types are skipped, and the fields keep their earlier values.
     */
    private void findEndpoints(UsbInterface usbInterface)
    {
        LogUtils.log("count = " + usbInterface.getEndpointCount());
        int count = usbInterface.getEndpointCount();
        if (count > 1)
        {
            transferMode = "";
            for (int i = 0; i < count; i++)
            {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
                {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    {
                        inEndpoint = usbEndpoint;
                        LogUtils.log("USB_setEndpointIn");
                    }
                    else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                    {
                        outEndpoint = usbEndpoint;
                        LogUtils.log("USB_setEndpointOut");
                    }
                }
            }
        }
        else
        {
            transferMode = "";
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(0);
            if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
            {
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN)
                {
                    inEndpoint = usbEndpoint;
                }
            }
        }
    }


    //打开usb设备
    public void openDevice(UsbDevice usbDevice)
    {

        // 检查权限
        if (usbManager.hasPermission(usbDevice))
        {
            //用户已授权，执行操作
            LogUtils.log("hasPermission_OK");
            if (usbManager == null)
            {
                if (callback != null)
                {
                    callback.onError("usbManager == null || usbDevice == null");
                }
            }
            // Only the first interface of the device is used.
            usbInterface = usbDevice.getInterface(0);
            if (usbInterface == null)
            {
                if (callback != null)
                {
                    callback.onError("usbInterface == null");
                }
            }
            try
            {
                //打开usb设备
                connection = usbManager.openDevice(usbDevice);

                // Passing true lets Android detach any kernel driver holding the interface.
                // onConnected fires before the endpoints are looked up.
                if (connection.claimInterface(usbInterface, true))
                {
                    if (callback != null)
                    {
                        callback.onConnected();

                    }

                    findEndpoints(usbInterface);
                    if (inEndpoint == null)
                    {
                        if (callback != null)
                        {
                            callback.onError("usbEndpointIn == null");
                        }

                    }


                    // Both loops run on the pool until their flags are cleared. The read loop uses
                    // this connection object, while the send tasks use the field.
                    recorder = new ReadTask(connection);
                    receiver = new ResponseDispatcher();
                    executor.execute(recorder);
                    executor.execute(receiver);

                }
                else
                {
                    if (callback != null)
                    {
                        callback.onError("claimInterface() is failed");

                    }

                }
            }
            catch (Exception e)
            {
                if (callback != null)
                {
                    callback.onError(e.getMessage());
                }
                e.printStackTrace();

            }

        }
        else
        {
            // 请求权限
            LogUtils.log("hasPermission_fail");

            //创建意图
            Intent intent = new Intent("com.android.example.USB_PERMISSION");
            // The system fills in the device and the grant, so the pending intent is mutable (a
            // flag required from API 31), and from Android 14 a mutable one must name its package.
            intent.setPackage(context.getPackageName());
            // Request code 0 with the same action string lets the broadcast come back to
            // usbReceiver, which reopens the device on a grant.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            //请求USB接入权限
            usbManager.requestPermission(usbDevice, pendingIntent);

        }
    }

    /**
     * Synchronized, so concurrent callers take turns and their sends are queued at least 150 ms
     * apart. An interrupt during the wait is printed, and the data is still sent.
     */
    synchronized public void sendAfterDelay(byte[] data) {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.execute(new SendTask(data));
    }

    /**
     * inEndpoint and outEndpoint are set by findEndpoints; ReadTask reads from inEndpoint and
     * SendTask writes to outEndpoint.
     */
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Holds byte[] packets from ReadTask until ResponseDispatcher hands them on. The queue does
     * not block, so the dispatcher polls it.
     */
    private ConcurrentLinkedQueue responseQueue;
    private ResponseDispatcher receiver;

    /**
     * Reads one packet per loop from inEndpoint with a 2000 ms timeout, so after stop() the loop
     * can take up to about two seconds to end.
     */
    private class ReadTask implements Runnable
    {
        private volatile Boolean running = true;

        public void stop()
        {
            running = false;
        }


        private UsbDeviceConnection connection;

        public ReadTask(UsbDeviceConnection connection)
        {
            this.connection = connection;
        }


        @Override
        public void run()
        {
            try
            {
                int maxPacketSize ;
                byte[] buffer ;
                while (running)
                {
                    Thread.sleep(1);

                    maxPacketSize = inEndpoint.getMaxPacketSize();
                    // A fresh buffer per read keeps arrays that are already queued from being
                    // overwritten by the next transfer.
                    buffer = new byte[maxPacketSize];

                    //初始化接收数据
                    connection.bulkTransfer(inEndpoint, buffer, maxPacketSize, 2000);

                    // A transfer that times out leaves the new buffer all zero, so its first byte
                    // 0x00 is dropped. Masking turns a first byte of (byte)0xD1, which is -47,
                    // into 209 so that it matches.
                    if ((buffer[0] & 0xFF) == 0xD0
                            || (buffer[0] & 0xFF) == 0xD1
                            ||(buffer[0] & 0xFF) == 0xD2
                            )
                    {
                        responseQueue.add(buffer);
                    }

                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes every 5 ms, drains the queue and passes each packet to onData on this pool thread, so
     * a callback that updates the UI must switch to the main thread itself.
     */
    private class ResponseDispatcher implements Runnable
    {
        private volatile Boolean running = true;

        public void stop()
        {
            running = false;
        }


        @Override
        public void run()
        {
            try
            {
                while (running)
                {
                    Thread.sleep(5);

                    while (!responseQueue.isEmpty())
                    {
                        Object temp = responseQueue.poll();
                        if (temp == null)
                            continue;
                        byte[] raw = (byte[]) temp;
                        synchronized (raw)
                        {
                            if (callback != null)
                            {
                                callback.onData(raw);
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one buffer with a bulk transfer to outEndpoint. The timeout of 0 blocks the pool
     * thread until the transfer completes, and with no connection, OUT endpoint or data the task
     * does nothing.
     */
    private class SendTask implements Runnable {
        private byte[] data;

        public SendTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            if (transferMode.equals("")) {
                if (connection == null || outEndpoint == null || data == null) return;

                /**
                 * data - buffer，byte数组，用于发送或者接收数据
                 * length - 是buffer的长度
                 * timeout - 发送超时为，单位毫秒;为0表示永远不超时，阻塞
                 */

                //初始化发送数据
                connection.bulkTransfer(outEndpoint, data, data.length, 0);
                LogUtils.log(LogUtils.EMPTY);

            } else if (transferMode.equals("")) {

                if (connection == null || inEndpoint == null || data == null) return;


                /**
                 * requestType - 本次数据传输的USB Request的起始字段，对应Setup Packet中的bmRequestType字段，可取USB协议定义好的值；Andoid代码中已提供有关USB request type的常量(USB_RECIP_DEVICE,USB_TYPE_CLASS)，开发者可根据实际情况选择。但要了解每一个Bit的意义 (PS:LSB为第0个Bit，最右端指Bit0)：
                 * Bit 7-- Data Transfer Direction(数据传输方向),0 为Host to Device,1为Device to Host
                 * Bit 6,5--Type:0--标准requests、1--CLASS requests、2--vendor requests、3--预留
                 * Bit 4~0--Receipient:0--设备、1--接口、2--端点、3--其他、31--预留
                 * request- 本次数据传输的USB Request中第二字段，即Setup Packet中的bRequest字段，已提供的常量有：GET_STATUS GET_DESCRIPTOR等，完整的列表可参考android.hardware.usb.UsbConstants中的常量字段。
                 * value- 本次数据传输的USB Request中第三字段，即Setup Packet中的wValue字段
                 * index - 本次数据传输的USB Request中第四字段，即Setup Packet中的wIndex字段
                 * data- buffer，byte数组，用于发送或者接收数据
                 * length - 是buffer的长度
                 * timeout - 发送超时为，单位毫秒;为0表示永远不超时，阻塞
                 */
                //0x21=00100001
                // Bit 7-- Data Transfer Direction(数据传输方向),0 为Host to Device,
                // Bit 6,5--Type:0--标准requests、1--CLASS requests、2--vendor requests、3--预留
                // Bit 4~0--Receipient:0--设备、1--接口、2--端点、3--其他、31--预留
                connection.controlTransfer(
                        0x21,                            //requestType
                        0x09,                            //request
                        0x200,                           //value
                        0,                               //index
                        data,                            //buffer
                        data.length,                     //length
                        0
                );

                LogUtils.log(LogUtils.EMPTY);
            }
        }
    }

    /**
     * Every 2 seconds sends the same buffer as a control transfer with a 2000 ms timeout, skipping
     * a round while there is no connection, IN endpoint or data. After stop() it ends once the
     * current sleep and transfer finish.
     */
    private class PeriodicSender implements Runnable {

        private byte[] data;
        private volatile Boolean running = true;

        public PeriodicSender(byte[] data) {
            this.data = data;
        }

        public void stop() {
            running = false;
        }

        @Override
        public void run() {
            try {

                while (running) {
                    Thread.sleep(2000);

                    if (transferMode.equals("")) {
                        if (connection == null || inEndpoint == null || data == null) continue;

                        /**
                         * data - buffer，byte数组，用于发送或者接收数据
                         * length - 是buffer的长度
                         * timeout - 发送超时为，单位毫秒;为0表示永远不超时，阻塞
                         */

                        //初始化发送数据
                        connection.controlTransfer(
                                0x21,                            //requestType
                                0x09,                            //request
                                0x200,                           //value
                                0,                               //index
                                data,                            //buffer
                                data.length,                     //length
                                2000
                        );

                        LogUtils.log(LogUtils.EMPTY);

                    } else if (transferMode.equals("")) {

                        if (connection == null || outEndpoint == null || data == null) continue;

                        connection.bulkTransfer(
                                outEndpoint,
                                data,
                                data.length,
                                2000
                        );

                        LogUtils.log(LogUtils.EMPTY);

                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the listener used by the receiver and the dispatcher; pass null to stop reports.
     */
    public void setCallback(UsbCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Each call starts a new loop on the pool and keeps it in sender for closeAll.
     */
    public void startPeriodicSend(byte[] data) {
        sender = new PeriodicSender(data);
        executor.execute(sender);
    }


    /**
     * Only clears the loop flags and the queue, leaving the connection open, so each loop ends at
     * its next check. Clearing drops packets that were read but not yet dispatched.
     */
    public void closeAll()
    {
        Log.i("UsbController", "close USB Connection");
        if (recorder != null)
        {
            recorder.stop();
        }
        if (sender != null)
        {
            sender.stop();
        }
        if (receiver != null)
        {
            receiver.stop();
        }
        if (responseQueue != null)
        {
            if (!responseQueue.isEmpty())
            {
                responseQueue.clear();
            }
        }
    }

}
