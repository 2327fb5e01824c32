/*
 * Static facade for talking to the device over Bluetooth. bind stores a listener and binds
 * WindBluetoothService; once the binding connects, the shared connection registers that listener
 * on the service. Each command method logs the call, builds a BtCommand with a fixed numeric code,
 * fills in its payload (and start or end offsets where used), and posts it on the default
 * EventBus. Posting does not itself depend on bind.
 */
package app.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selmetix.pnote.service.WindBluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import command.BtCommand;
import debug.DebugLog;
import org.greenrobot.eventbus.EventBus;

/**
 * Sends commands to the device through the bound Bluetooth service.
 */
public class BluetoothService {

    /**
     * Read only when the service connects, so the listener registered is the one from the most
     * recent bind before that moment.
     */
    static BluetoothCallback listener;
    /**
     * One connection object is shared by every bind call.
     */
    static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the binder is not a LocalBinder, the cast fails; that exception is caught and
            // logged, and no listener is set.
            try {
                ((WindBluetoothService.LocalBinder) service).getService().setListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log(e.getLocalizedMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Only the MAC address goes into the payload; the device name is just logged. getBytes() here
     * uses the platform default charset.
     */
    public static void connectDevice(String remoteDeviceName, String remoteMacAddress) {
        DebugLog.log("调用connectDevice name:" + remoteDeviceName+",address:"+remoteMacAddress);
        BtCommand btCommand = new BtCommand(2);
        btCommand.setData(remoteMacAddress.getBytes());
        EventBus.getDefault().post(btCommand);
    }

    /**
     * 删除录音文件
     */
    public static void deleteRecordFile(String fileName) {
        DebugLog.log("调用 deleteReordFile fileName:" + fileName);
        // Unlike the file commands below, the name is encoded with the default charset rather than
        // explicit UTF-8.
        BtCommand btCommand = new BtCommand(10);
        btCommand.setData(fileName.getBytes());
        EventBus.getDefault().post(btCommand);
    }


    /**
     * The listener is stored before bindService so it is already in place when onServiceConnected
     * runs; BIND_AUTO_CREATE starts the service if it is not running.
     */
    public static void bind(Context context, BluetoothCallback listener){
        BluetoothService.listener = listener;
        Intent intent = new Intent(context, WindBluetoothService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public static void sendAppShowState(int state) {
        DebugLog.log("调用 sendAppShowState state:" + state);
        BtCommand btCommand = new BtCommand(32);
        // The state is cut to its low byte, so 300 is sent as 44.
        btCommand.setData(new byte[]{(byte) state});
        EventBus.getDefault().post(btCommand);
    }

    /**
     * 启动获取文件的指令
     *
     * @param filePath 要获取的文件
     * @param start    起始位置
     */
    public static void startGetFile(String filePath, int start) {
        DebugLog.log("调用 startGetFile fileName:" + filePath + ",offset:" + start);
        BtCommand btCommand = new BtCommand(20);
        try {
            btCommand.setData(filePath.getBytes("UTF-8"));
            // The offset travels as a decimal string, so 1024 becomes "1024".
            btCommand.setStart("" + start);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice this branch only
            // rethrows the checked exception unchecked.
            throw new RuntimeException(e);
        }
        EventBus.getDefault().post(btCommand);
    }


    /**
     * Uses the same command code 20 as startGetFile, adding an end offset sent as a decimal
     * string.
     */
    public static void startGetFileInRange(String filePath, int start, int end) {
        DebugLog.log("调用 startGetFileByFromToEnd fileName:" + filePath + ",offset:" + start + ",end:" + end);
        BtCommand btCommand = new BtCommand(20);
        try {
            DebugLog.log("startGetFileByFromToEnd:fileName:" + filePath + ",offset:" + start + ",end:" + end);
            btCommand.setData(filePath.getBytes("UTF-8"));
            btCommand.setStart("" + start);
            btCommand.setEnd("" + end);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        EventBus.getDefault().post(btCommand);
    }

    /**
     * 启动获取文件名指令
     */
    public static void requestFileName(String name) {
        DebugLog.log("调用 fileName fileName:" + name);
        BtCommand btCommand = new BtCommand(21);
        try {
            btCommand.setData(name.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        EventBus.getDefault().post(btCommand);
    }

    /**
     * 同步时间
     */
    public static void syncTime(){
        DebugLog.log("调用 syncTime");
        // The layout is year low byte, year high byte, month, day, hour, minute, second.
        byte[] data = new byte[7];

        Calendar calendar = Calendar.getInstance();

        int mYear = calendar.get(Calendar.YEAR);

        // The year is split little-endian: 520 gives 8 here and 2 below, and the receiver rebuilds
        // it as 8 + 2*256.
        data[0] = (byte)(mYear%256);// Calendar.YEAR
        data[1] = (byte)(mYear/256);// Calendar.YEAR
        // Calendar.MONTH counts from 0, so adding 1 sends months as 1 to 12.
        data[2] = (byte) (calendar.get(Calendar.MONTH) + 1); // Calendar.MONTH
        data[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);// Calendar.DAY_OF_MONTH
        // HOUR_OF_DAY is the 24-hour value, 0 to 23.
        data[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);// Calendar.HOUR_OF_DAY
        data[5] = (byte) calendar.get(Calendar.MINUTE);// Calendar.MINUTE
        data[6] = (byte) calendar.get(Calendar.SECOND);// Calendar.SECOND

        BtCommand btCommand = new BtCommand(23);
        btCommand.setData(data);
        EventBus.getDefault().post(btCommand);
    }
}
