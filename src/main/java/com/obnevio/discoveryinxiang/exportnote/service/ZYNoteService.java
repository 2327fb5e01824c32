/*
 * Exports a book described by a JSON file into a note, running as an Android service whose heavy
 * work happens on TaskExecutor threads. onStartCommand records the file path and, when the network
 * is reachable, queues a sync; a NOTEBOOK_LOCAL_UPDATED broadcast or a call to exportInBackground
 * then queues an ExportTask. exportNote reads and parses the file, looks for an active note
 * already saved for the book id, and asks the export manager either to share a new book or to save
 * into that note. Results come back through the ExportCallback methods, which broadcast success or
 * failure and stop the service. filePath is written on the main thread at start and read later by
 * the worker thread.
 */
package com.obnevio.discoveryinxiang.exportnote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.common.callback.ExportCallback;
import com.obnevio.discoveryinxiang.common.executor.TaskExecutor;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.exportnote.manager.ZYBookExportManager;
import com.obnevio.discoveryinxiang.exportnote.manager.ZYNotebookManager;
import com.obnevio.discoveryinxiang.support.DiscoveryHelper;
import com.obnevio.rxbus.RxBus;

import app.helper.ValueBuilders;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class ZYNoteService extends Service implements ExportCallback {

    /**
     * Set from the start intent's extra; a null intent (as with a sticky restart) leaves the
     * earlier value in place.
     */
    private String filePath;
    private ZYBookExportManager exportManager;
    /**
     * Built in onCreate; onDestroy unregisters it from the default RxBus.
     */
    ZYNotebookManager notebookManager;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Runs on a TaskExecutor thread through ExportTask; the extra value is passed unchanged as the
     * second argument to shareBook or saveBookNote.
     */
    private static void exportNote(ZYNoteService zyNoteService, String extra) {
        ZYBookEntity zyBookEntity = null;

        // 从事件指定的filePath读取json
        String filePath = zyNoteService.filePath;
        // Stays empty if the file is missing, empty or fails to read, so parsing is skipped and
        // zyBookEntity is still null at the isEmptyBook check.
        String json = "";
        if (!TextUtils.isEmpty(filePath)) {
            if (!StringUtils2.isEmpty(filePath)) {
                ByteArrayOutputStream baos = null;
                BufferedInputStream bis = null;
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        baos = new ByteArrayOutputStream();
                        bis = new BufferedInputStream(new FileInputStream(file));
                        // Reads in 4096-byte chunks until read returns -1; a 10000-byte file takes
                        // reads of 4096, 4096 and 1808 bytes.
                        byte[] buffer = new byte[4096];
                        int length = -1;
                        while ((length = bis.read(buffer, 0, 4096)) > 0) {
                            baos.write(buffer, 0, length);
                        }
                        if (baos.size() > 0) {
                            json = new String(baos.toByteArray(), "UTF-8");
                        }
                    }
                } catch (Exception e) {
                    // json is only assigned after the whole file is read, so any failure here
                    // leaves it empty.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including when the file did not exist and both streams
                    // were never opened.
                    IoUtil.close(bis);
                    IoUtil.close(baos);
                }
            }
            if (!StringUtils2.isEmpty(json)) {
                try {
                    Gson gson = new Gson();
                    // A parse exception is only printed and the entity stays null; any other
                    // Throwable also resets it to null.
                    zyBookEntity = gson.fromJson(json, ZYBookEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    zyBookEntity = null;
                }
            }
        }
        if (DiscoveryHelper.isEmptyBook(zyBookEntity)) {
            // Broadcasts a fixed failure message, then stops the service so no export is
            // attempted.
            sendExportFail(zyNoteService, "\u6682\u65e0\u9700\u8981\u4fdd\u5b58\u7684\u7b14\u8bb0");
            zyNoteService.stopSelf();
        } else {
            String bookId = zyBookEntity.getBookId();
            String noteGuid = null;
            if (!StringUtils2.isEmpty(bookId)) {
                // 按 bookId 查找已保存笔记的 guid
                String guid = null;
                // Looks up the guid column of note attributes whose key equals the book id; with
                // value DESC the first row is the one with the largest value.
                Cursor cursor = AccountUtils.accountManager().getCurrentAccount().provider().query(
                        ProviderContract.NoteAttributes.CONTENT_URI, new String[]{"guid"}, "key=?",
                        new String[]{bookId}, "value DESC");
                try {
                    // Only the first row is used; an empty or null cursor leaves guid null.
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        guid = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // 仅当该笔记仍处于有效状态时才使用
                boolean isActive = false;
                if (!TextUtils.isEmpty(guid)) {
                    Account2 account = AccountUtils.accountManager().getCurrentAccount();
                    // The second argument "1" restricts the match to notes whose is_active flag is
                    // 1.
                    String[] selectionArgs = {guid, String.valueOf(1)};
                    try {
                        // A query failure is printed and leaves isActive false, so the book is
                        // shared as new rather than saved into an old note.
                        Cursor noteCursor = account.provider().query(ProviderContract.Notes.CONTENT_URI, null,
                                "guid=? and notes.is_active=?", selectionArgs, null);
                        if (noteCursor != null) {
                            try {
                                if (noteCursor.moveToFirst()) {
                                    isActive = true;
                                }
                            } finally {
                                noteCursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // noteGuid is set only when the book id is non-empty, a guid was found and that
                // note is still active.
                if (isActive) {
                    noteGuid = guid;
                }
            }
            String bookJson = extra;
            // No usable existing note means a fresh share; otherwise the book is saved into the
            // existing note.
            if (StringUtils2.isEmpty(noteGuid)) {
                zyNoteService.exportManager.shareBook(zyBookEntity, bookJson);
            } else {
                zyNoteService.exportManager.saveBookNote(zyBookEntity, bookJson, noteGuid);
            }

        }
    }


    /**
     * Progress reports are ignored.
     */
    @Override
    public void onExportProgress(String guid) {

    }

    /**
     * Sends the failure text as an extra; the receiver code passes null here when the notebook
     * guid is missing.
     */
    public static void sendExportFail(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.EXPORT_ZY_NOTE_FAIL");
        intent.putExtra("extra_export_fail_text", msg);
        context.sendBroadcast(intent);
    }

    /**
     * Limits the intent to this app's package; on API 26+ with Evernote.isActive() it starts as a
     * foreground service, which onCreate satisfies by calling startForeground.
     */
    public static void startExport(Context context, String filePath) {
        Intent serviceIntent = ValueBuilders.createIntentWithExtra(context, ZYNoteService.class, "extra_zy_file_path", filePath);
        serviceIntent.setPackage(Evernote.getAppContext().getPackageName());
        if (Evernote.isActive() && Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }

    /**
     * Start-only service; binding is refused by returning null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it picks the account from the intent,
     * falling back to the current one, and ignores broadcasts for a logged-out account.
     */
    protected BroadcastReceiver notebookUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager2 accountManager = AccountUtils.accountManager();
            Account2 account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getCurrentAccount();
            }
            if (!account.isLoggedIn()) {
                return;
            }
            String action = intent.getAction();
            if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED".equals(action)) {

                String guid = intent.getStringExtra("guid");
                if (StringUtils2.isEmpty(guid)) {
                    // Failure here only broadcasts; the service is not stopped.
                    sendExportFail(ZYNoteService.this, null);
                } else {
                    // The task runs on another thread, so it may start before the guid is stored
                    // on the account info below.
                    TaskExecutor.execute(new ExportTask(guid));
                    account.getAccountInfo().setZyNotebookGuid(guid);
                }
            }
        }


    };

    /**
     * Moves the service to the foreground on API 26+, registers both receivers, then builds the
     * managers that exportNote and the callbacks use.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // 8.0 以上以前台服务运行
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A failure anywhere in channel or notification setup is printed and the service
                // keeps running without the foreground notification.
                NotificationChannel notificationChannel = new NotificationChannel("zy_reader_channel_id",
                        "zy_reader_channel_name", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, "zy_reader_channel_id").build();
                // Uses notification id 1 with an empty notification on the high-importance channel
                // created above.
                startForeground(1, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = ValueBuilders.createIntentFilter("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED");
        registerReceiver(notebookUpdateReceiver, intentFilter);
        // 监听网络
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter1 = ValueBuilders.createIntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter1);

        notebookManager = new ZYNotebookManager(this);
        // The service itself implements ExportCallback, so the onExport methods below are where
        // this manager's results arrive.
        exportManager = new ZYBookExportManager(this, this);
    }

    /**
     * Broadcasts the manager's error text and ends the service.
     */
    @Override
    public void onExportFailed(String error) {
        sendExportFail(ZYNoteService.this, error);
        stopSelf();
    }

    /**
     * Broadcasts success with no extras and ends the service.
     */
    @Override
    public void onExportSucceeded() {
        // 发送成功通知
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.EXPORT_ZY_NOTE_SUCCESS");
        sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Each registered receiver and the RxBus registration are released before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (notebookManager != null) {
            RxBus.getDefault().unregister(notebookManager);
        }
        if (notebookUpdateReceiver != null) {
            unregisterReceiver(notebookUpdateReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        super.onDestroy();
    }

    /**
     * With no network it broadcasts a fixed failure but does not stop; otherwise it queues a
     * SyncTask only while the executor still accepts work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            filePath = intent.getStringExtra("extra_zy_file_path");
        }
        if (DisplayUtils.isNetworkUnreachable(this)) {
            sendExportFail(this, "\u7f51\u7edc\u4e0d\u597d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        } else if (!TaskExecutor.getExecutor().isShutdown()) {
            TaskExecutor.execute(new SyncTask(this));
        }
        // START_STICKY lets the system restart the service with a null intent, which the check
        // above tolerates.
        return Service.START_STICKY;
    }

    /**
     * Queues exportNote on TaskExecutor with the given extra.
     */
    @Override
    public void exportInBackground(String extra) {
        TaskExecutor.execute(new ExportTask(extra));
    }

    /**
     * Bridges a TaskExecutor thread to the static exportNote, passing this service instance.
     */
    private class ExportTask implements Runnable {

        final String extra;

        ExportTask(String extra) {
            this.extra = extra;
        }

        @Override
        public void run() {
            exportNote(ZYNoteService.this, extra);
        }
    }


    /**
     * On each connectivity change, a missing or unavailable active network triggers a failure
     * broadcast; running tasks are not cancelled and the service keeps running.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isAvailable()) {
                    sendExportFail(ZYNoteService.this, "\u7f51\u7edc\u4e0d\u597d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                }
            }
        }
    }

}
