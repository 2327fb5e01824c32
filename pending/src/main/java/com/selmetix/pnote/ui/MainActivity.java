/*
 * Test screen that drives a Bluetooth recorder through BluetoothService and shows the results in
 * one text view. onCreate wires every button to onClick, registers the activity on the default
 * EventBus, and binds the service when PermissionHelper's check returns true; otherwise
 * onRequestPermissionsResult binds once every permission is granted. A button press either calls a
 * BluetoothService method directly or posts a BtCommand with a numeric code on EventBus. Results
 * come back as String events on EventBus and through the BluetoothCallback methods, and both write
 * at the front of logView, so the newest entry is on top.
 */
package com.selmetix.pnote.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth.BluetoothCallback;
import app.bluetooth.BluetoothService;
import app.bluetooth.PermissionHelper;
import bluetooth.TextCallback;

import com.obnevio.R;

import command.BtCommand;

import debug.DebugLog;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, BluetoothCallback {

    /**
     * Single on-screen log; it is assigned in onCreate before the EventBus registration and
     * service binding that lead to writes into it.
     */
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide RxJava error handler, so errors RxJava cannot deliver to any
        // subscriber, such as one raised after a stream is disposed, are logged here instead of
        // being thrown by RxJava's default handling.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Concatenating with an empty string turns a null localized message into the text
                // "null", so Log.e always gets a string.
                Log.e("error", "" + throwable.getLocalizedMessage());
            }
        });
        setContentView(R.layout.activity_main);
        logView = findViewById(R.id.logText);
        // Every button reports to this activity, and onClick tells them apart by view id.
        findViewById(R.id.getStateBtn).setOnClickListener(this);
        findViewById(R.id.connectBtn).setOnClickListener(this);
        findViewById(R.id.timeBtn).setOnClickListener(this);
        findViewById(R.id.getCbcBtn).setOnClickListener(this);
        findViewById(R.id.deleteBtn).setOnClickListener(this);
        findViewById(R.id.checkBtn).setOnClickListener(this);
        findViewById(R.id.disConnectBtn).setOnClickListener(this);
        findViewById(R.id.startRecordBtn).setOnClickListener(this);
        findViewById(R.id.endRecordBtn).setOnClickListener(this);
        findViewById(R.id.startSreachBtn).setOnClickListener(this);
        findViewById(R.id.stopSreachBtn).setOnClickListener(this);

        findViewById(R.id.getFileListBtn).setOnClickListener(this);
        findViewById(R.id.transferBtn).setOnClickListener(this);
        findViewById(R.id.stopTransferBtn).setOnClickListener(this);
        findViewById(R.id.startBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.endBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.pauseBackRecordBtn).setOnClickListener(this);
        findViewById(R.id.continueBackBtn).setOnClickListener(this);
        findViewById(R.id.isConnectBtn).setOnClickListener(this);

        findViewById(R.id.getSizeBtn).setOnClickListener(this);
        findViewById(R.id.getSnBtn).setOnClickListener(this);
        findViewById(R.id.getRecordStateBtn).setOnClickListener(this);
        findViewById(R.id.getRecordStateBtn).setOnClickListener(this);
        findViewById(R.id.openWiFiBtn).setOnClickListener(this);
        findViewById(R.id.closeWiFiBtn).setOnClickListener(this);
        findViewById(R.id.connectWiFiBtn).setOnClickListener(this);
        findViewById(R.id.stopWiFiBtn).setOnClickListener(this);
        findViewById(R.id.wifiStateBtn).setOnClickListener(this);
        //把自己注册为event bus 的订阅者用于获取事件
        EventBus.getDefault().register(this);
        //申请权限

        if (PermissionHelper.checkAndRequestPermissions(MainActivity.this)) {
            //绑定服务
            BluetoothService.bind(MainActivity.this, MainActivity.this);
        }
        DebugLog.enabled = true;

        TextCallback callback = new TextCallback() {
            @Override
            public void onLog(String info) {
                Log.i("", "" + info);
            }
        };
        // The anonymous callback holds a reference to this activity, so onDestroy clears this
        // field to keep the DebugLog instance from holding the activity after it is destroyed.
        DebugLog.getInstance().callback = (callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.getInstance().callback = null;
        // Pairs with the registration in onCreate; checking first means unregister runs only for a
        // registered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives every String posted to the default EventBus, delivered on the main thread so the
     * view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateEvent(String info) {
        // Prepends the new line: with the view showing "B" and info "A", the text becomes A, a
        // line break, then B.
        logView.setText(info + "\n" + logView.getText());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads grantResults without requesting again; binding follows only when every permission
        // was granted.
        boolean granted = grantResults.length > 0;
        // An empty result array, as when the request is cancelled, leaves granted false; for
        // results GRANTED then DENIED, granted goes true, true, then false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            //绑定服务
            logView.setText("获取权限成功");
            // Same binding call as in onCreate, reached here after the permission request instead.
            BluetoothService.bind(MainActivity.this, MainActivity.this);
        } else {
            logView.setText("获取权限失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // The first branch whose id matches runs, and an id with no branch is ignored.
        int id = view.getId();
        if (id == R.id.getStateBtn) {

        } else if (id == R.id.connectBtn) {
            //连接设备
            BluetoothService.connectDevice("", "D1:A1:C2:00:01:2B");
        } else if (id == R.id.timeBtn) {
            BluetoothService.syncTime();
        } else if (id == R.id.getCbcBtn) {
            DebugLog.log("调用 getCBC");
            // Posts a BtCommand holding a numeric code to the default EventBus, where any
            // BtCommand subscriber receives it; the DebugLog line before it names the call. Most
            // branches below follow the same log-then-post pattern with other codes.
            BtCommand cmdBean = new BtCommand(22);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.disConnectBtn) {
            DebugLog.log("调用closeConnect");
            BtCommand cmdBean = new BtCommand(3);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.startRecordBtn) {
            DebugLog.log("调用 startRecord");
            BtCommand cmdBean = new BtCommand(15);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.endRecordBtn) {
            DebugLog.log("调用 stopRecord");
            BtCommand cmdBean = new BtCommand(18);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.startBackRecordBtn) {
            DebugLog.log("调用startBtnBackRecord");
            BtCommand cmdBean = new BtCommand(28);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.endBackRecordBtn) {
            DebugLog.log("调用 stopBtnBackRecord");
            BtCommand cmdBean = new BtCommand(31);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.pauseBackRecordBtn) {
            DebugLog.log("调用 pauseBtnBackRecord");
            BtCommand cmdBean = new BtCommand(29);
            EventBus.getDefault().post(cmdBean);


            BluetoothService.startGetFileInRange("note20251112-222831.opus", 0, 274);

        } else if (id == R.id.continueBackBtn) {
            DebugLog.log("调用 continueBtnBackRecord");
            BtCommand cmdBean = new BtCommand(30);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.startSreachBtn) {
            DebugLog.log("startSearch");
            DebugLog.log("调用startSearch");
            BtCommand cmdBean = new BtCommand(7);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.stopSreachBtn) {
            DebugLog.log("调用stopSearch");
            BtCommand cmdBean = new BtCommand(6);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.checkBtn) {
            // Lets the user rerun the permission check and binding from onCreate, for example
            // after a denial.
            if (PermissionHelper.checkAndRequestPermissions(MainActivity.this)) {
                //绑定服务
                logView.setText("获取权限成功");
                BluetoothService.bind(MainActivity.this, MainActivity.this);

            }
        } else if (id == R.id.transferBtn) {
            // File operations call BluetoothService directly with a file name, here with a second
            // argument of 0, instead of posting a BtCommand.
            BluetoothService.startGetFile("call 2026-01-21_18-30-52.opus", 0);
        } else if (id == R.id.stopTransferBtn) {
            BluetoothService.requestFileName("note20251222-052548.opus");
        } else if (id == R.id.deleteBtn) {
            BluetoothService.deleteRecordFile("call 2026-01-27_12-09-00.opus");
        } else if (id == R.id.isConnectBtn) {
            DebugLog.log("调用isDeviceConnected");
            BtCommand cmdBean = new BtCommand(14);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.getFileListBtn) {

            DebugLog.log("调用 getRecordFileList");
            BtCommand cmdBean = new BtCommand(19);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.getSizeBtn) {
            DebugLog.log("调用 getDeviceCapacity ");
            BtCommand cmdBean = new BtCommand(42);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.getSnBtn) {
            DebugLog.log("调用 getSn ");
            BtCommand cmdBean = new BtCommand(27);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.getRecordStateBtn) {
            DebugLog.log("调用 getRecordState ");
            BtCommand cmdBean = new BtCommand(34);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.openWiFiBtn) {
            // The openWiFiBtn and closeWiFiBtn ids send app show states 1 and 2 through
            // BluetoothService.
            BluetoothService.sendAppShowState(1);
        } else if (id == R.id.closeWiFiBtn) {
            BluetoothService.sendAppShowState(2);
        } else if (id == R.id.connectWiFiBtn) {

        } else if (id == R.id.stopWiFiBtn) {
            // As with the two ids above, the posted code and its log line, not the id name, show
            // what is sent: code 35 here, code 45 in the next branch.
            DebugLog.log("调用 getTimeOnlyRecording ");
            BtCommand cmdBean = new BtCommand(35);
            EventBus.getDefault().post(cmdBean);
        } else if (id == R.id.wifiStateBtn) {
            DebugLog.log("调用 getDeviceVersion");
            BtCommand cmdBean = new BtCommand(45);
            EventBus.getDefault().post(cmdBean);
        }

    }

    @Override
    public void onTextReceived(String info) {
        DebugLog.debug("onDeviceDataEvent:" + info);
        // runOnUiThread runs the update at once when called on the main thread and posts it there
        // otherwise, so this callback can be invoked from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(info + "\n" + logView.getText());
            }
        });
    }

    @Override
    public void onResponseReceived(byte[] info) {
        DebugLog.debug("onDeviceRecordData:" + info.length);
        // Only the byte count is shown, followed by two spaces and no line break, so 20 bytes
        // written onto the text "x" give "20  x".
        logView.setText(info.length + "  " + logView.getText());
    }

    @Override
    public void onFileDataReceived(byte[] info) {
        DebugLog.debug("onDeviceFileData:" + info.length);
        // Same display as onResponseReceived, for file data: the count is prepended and the bytes
        // themselves are not kept.
        logView.setText(info.length + "  " + logView.getText());
    }
}
