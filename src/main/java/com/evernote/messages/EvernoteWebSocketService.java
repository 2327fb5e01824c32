/*
 * Android service that hosts the WebSocket push connection for each signed-in account when Google
 * Play Services is not used. The static helpers start or bind the service, and once bound they ask
 * the ChatItem for each account's user id to start or connect. onCreate attaches the service to
 * every account's ChatItem and onDestroy detaches it. On API 26 to 30 the service may run as a
 * foreground service with a low-importance notification.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class EvernoteWebSocketService extends Service {
    public static final int defaultFlags = 0;
    /**
     * Local binder returned to clients in this process. It is used only to confirm the service is
     * running before the ChatItem calls.
     */
    private final IBinder binder = new WebSocketBinder();
    protected static final Logger2 log = Logger2.forTag("EvernoteWebSocketService");
    /**
     * Computed once when the class loads, from the account features; debug lines are logged only
     * for non-premium users.
     */
    static final boolean verboseLogging = !AccountUtils.features().isPremiumUser();
    private boolean foregroundStarted = false;

    public class WebSocketBinder extends Binder {
        public WebSocketBinder() {
        }

        public EvernoteWebSocketService getService() {
            return EvernoteWebSocketService.this;
        }
    }

    /**
     * Runs at most once per service instance, only when asked, and only on API 26 to 30. It
     * creates the notification channel with importance 2 (low) and posts notification id 78.
     */
    private void startForegroundIfNeeded(boolean z) {
        if (this.foregroundStarted) {
            return;
        }
        if (!z) {
            return;
        }
        int i = Build.VERSION.SDK_INT;
        if (i < 26 || i >= 31) {
            return;
        }
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(new NotificationChannel("ForeGroundServiceId", "ForeGroundServiceName", 2));
        startForeground(78, new Notification.Builder(getApplicationContext(), "ForeGroundServiceId").setAutoCancel(true).build());
        this.foregroundStarted = true;
    }

    /**
     * Wraps the single account in a one-item list so that the same start path is used for one
     * account or many.
     */
    public static void startForAccount(final Context context, final Account2 account2) {
        ArrayList<Account2> arrayList = new ArrayList<>(1);
        arrayList.add(account2);
        startForAccounts(context, arrayList);
    }

    /**
     * Skipped when GCM is usable. In the foreground on API 26 to 30 it starts the service with the
     * foreground flag; on API 31+ in the foreground it does not start it explicitly and relies
     * only on the bind below.
     */
    public static void startForAccounts(final Context context, final Iterable<Account2> iterable) {
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            return;
        }
        Intent intent = new Intent(context, EvernoteWebSocketService.class);
        if (Evernote.isForeground()) {
            int i = Build.VERSION.SDK_INT;
            if (i < 31) {
                if (i >= 26) {
                    intent.putExtra("FOREGROUND_FLAG", true);
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } else {
            context.startService(intent);
        }
        // Bind flag 1 is BIND_AUTO_CREATE, so binding also creates the service if needed. The
        // connection unbinds itself right after starting each account's ChatItem.
        context.bindService(new Intent(context, EvernoteWebSocketService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (iBinder instanceof WebSocketBinder) {
                    for (Account2 account2 : iterable) {
                        EvernoteWebSocketService evernoteWebSocketService = ((WebSocketBinder) iBinder).getService();
                        int userId = account2.getUserId();
                        Objects.requireNonNull(evernoteWebSocketService);
                        ChatItem.forAccount(userId).start();
                    }
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (verboseLogging) {
            log.debug("onBind invoked", null);
        }
        return this.binder;
    }

    @Override
    public void onCreate() {
        startForegroundIfNeeded(Evernote.isForeground() || DisplayUtils.isTablet(Evernote.getAppContext()));
        if (verboseLogging) {
            log.debug("onCreate invoked", null);
        }
        // When GCM is in use, no ChatItem gets a reference to the service.
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            return;
        }
        Iterator<Account2> accounts = AccountUtils.accountManager().getAccounts().iterator();
        while (accounts.hasNext()) {
            ChatItem.forAccount(accounts.next().getUserId()).setService(this);
        }
    }

    @Override
    public void onDestroy() {
        if (verboseLogging) {
            log.debug("onDestroy invoked", null);
        }
        // super runs before the ChatItems are detached; each account's ChatItem then has its
        // service set to null.
        super.onDestroy();
        Iterator<Account2> accounts = AccountUtils.accountManager().getAccounts().iterator();
        while (accounts.hasNext()) {
            ChatItem.forAccount(accounts.next().getUserId()).setService(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // The flag is only set by startForAccounts on API 26 to 30, so a null intent after a
        // restart never goes to the foreground.
        startForegroundIfNeeded(intent != null && intent.getBooleanExtra("FOREGROUND_FLAG", false));
        if (EvernoteGCM.getInstance().isPlayServicesAvailable()) {
            // 2 is START_NOT_STICKY, so the system does not restart the service when GCM handles
            // push. The 1 returned at the end is START_STICKY.
            return 2;
        }
        Iterator<Account2> accounts = AccountUtils.accountManager().getAccounts().iterator();
        while (accounts.hasNext()) {
            // The returned ChatItem is not used; only the lookup by user id is done here.
            ChatItem.forAccount(accounts.next().getUserId());
        }
        if (verboseLogging) {
            log.debug("onStartCommand invoked", null);
        }
        return 1;
    }

    /**
     * Binds with auto-create, connects the account's ChatItem once the binder arrives, then
     * unbinds. Unlike startForAccounts, the binder is cast without a type check.
     */
    public static void connectAccount(final Context context, final Account2 account2) {
        context.bindService(new Intent(context, EvernoteWebSocketService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                EvernoteWebSocketService service = ((WebSocketBinder) iBinder).getService();
                int userId = account2.getUserId();
                Objects.requireNonNull(service);
                ChatItem.forAccount(userId).connect();
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, 1);
    }
}
