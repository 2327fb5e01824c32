/*
 * Tracks notebook uploads that callers wait on, and tells each caller's callback when the notebook
 * has a positive server sequence number, when its deadline passes, or when checking fails.
 * enqueueNotebookUpload works on a new thread: a notebook that is already uploaded finishes at
 * once. Otherwise it starts a sync thread unless one is already running for that kind (personal or
 * linked), then parks the request in requests. scheduleNext rechecks every parked request, both
 * when a sync thread ends and at the earliest deadline through a handler message. The request
 * list, the two thread slots and request state are guarded by this queue's monitor.
 */
package com.evernote.ui.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.ui.NotebookPickerFragment;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues notebook uploads and reports to the callback when an upload
 * has finished, failed or timed out.
 */
public class NotebookUploadQueue {

    protected static final Logger2 LOG = Logger2.forClass(NotebookUploadQueue.class);

    public class UploadRequest {

        public Account2 account;
        int state = STATE_NONE;
        public String guid;
        public boolean linked;
        public boolean force;
        public String label;
        public int priority;
        /**
         * Absolute uptimeMillis value, so time the device spends in deep sleep does not count
         * toward the timeout.
         */
        long deadline;
        Object result;

        UploadCallback callback;

        public UploadRequest(Account2 account, String guid, boolean linked, boolean force, String label, int priority,
                long timeout, UploadCallback callback) {
            this.account = account;
            this.guid = guid;
            this.linked = linked;
            this.force = force;
            this.label = label;
            this.priority = priority;
            this.deadline = SystemClock.uptimeMillis() + timeout;
            this.callback = callback;
        }

        /**
         * Uploaded when usn > 0; a usn of 0 means still waiting. A negative usn counts as uploaded
         * only if the sync recorded a different replacement GUID for it; otherwise this throws.
         */
        boolean isUploaded() throws Exception {
            int usn = account.getNoteStoreProvider().getNotebookUsn(guid, linked);
            if (usn < 0) {
                String newGuid = EvernoteService.getUpdatedGuid(account, guid, 0);

                if (newGuid == null || newGuid.equals(guid)) {
                    LOG.error("checkIfUploaded(): usn < 0 and newGuid not found", null);
                    throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
                } else {
                    // a new guid exists, so it counts as uploaded
                    return true;
                }
            }

            return usn > 0;
        }

        /**
         * If the job has reached timeout or if it has finished successfully,
         * sends the result to the callback.
         */
        boolean checkTimeout(long widgetTime) {
            // Only STATE_WAIT requests are checked; any other state returns false. The 100 ms
            // slack ends a request slightly early: with deadline 5000 and widgetTime 4950, 5050 >
            // 5000 gives a timeout, and a timeout of 0 expires on the first check unless the
            // notebook is already uploaded. Any throwable, including the one isUploaded throws for
            // a negative usn, ends the request as STATE_TIMEOUT with the throwable as its result.
            // True means the request was finished and removed from requests.
            try {
                if (state == STATE_WAIT) {
                    if (isUploaded()) {
                        state = STATE_UPLOADED;
                        finishRequest(this, STATE_UPLOADED, null);
                        return true;
                    } else if (this.deadline > 0 && widgetTime + 100 > this.deadline) {
                        state = STATE_TIMEOUT;
                        finishRequest(this, STATE_TIMEOUT, null);
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Throwable e) {
                finishRequest(this, STATE_TIMEOUT, e);
                return true;
            }
            return false;
        }

        public Object getResult() {
            return result;
        }

        public int getState() {
            return state;
        }
    }

    class UploadThread extends Thread {

        AccountInfo2 session;
        EvernoteSession evernoteSession;
        BaseSession connection;
        boolean linked;

        public UploadThread(AccountInfo2 session, EvernoteSession evernoteSession, BaseSession connection, String linkedNotebookGuid,
                boolean linked) {
            this.session = session;
            this.evernoteSession = evernoteSession;
            this.connection = connection;
            this.linked = linked;
        }

        /**
         * Sync failures are only logged. The slot is cleared and scheduleNext runs either way, so
         * waiting requests are rechecked right after each sync and a later enqueue can start a
         * fresh thread.
         */
        @Override
        public void run() {
            try {
                if (linked) {
                    SyncService.syncLinkedNotebooks(session.getAccount(), true, true, evernoteSession, connection.getSyncConnection());
                } else {
                    SyncService.syncNotebooks(session.getAccount(), true, evernoteSession, connection.getSyncConnection());
                }
            } catch (Exception e) {
                LOG.debug("UploadThread: exception:", e);
            }

            // Uses the monitor that enqueue holds while checking and filling the slots, so
            // clearing a slot never overlaps with starting its replacement.
            synchronized (NotebookUploadQueue.this) {
                if (this == NotebookUploadQueue.this.session) {
                    NotebookUploadQueue.this.session = null;
                } else {
                    linkedSession = null;
                }
                scheduleNext();
            }
        }
    }

    /**
     * At most one sync thread per kind: this slot for personal notebooks, linkedSession for linked
     * ones; each is null when none is running.
     */
    UploadThread session;
    UploadThread linkedSession;
    List<UploadRequest> requests = new ArrayList<UploadRequest>();
    Handler handler;

    public NotebookUploadQueue() {
        int apiLevel = com.evernote.util.CrashReporter.apiLevel;
        // The no-argument Handler binds to the looper of the thread that builds the singleton,
        // which is the first getInstance caller, so that thread needs a Looper.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SCHEDULE_NEXT) {
                    new Thread(new RunnableDelegate(NotebookUploadQueue.this)).start();
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    public static NotebookUploadQueue getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected synchronized void scheduleNext() {
        long widgetTime = SystemClock.uptimeMillis();
        long min = 0;
        // Walks backwards because checkTimeout may call finishRequest, which removes the current
        // element; removing index i leaves the indices below i unchanged.
        for (int i = requests.size() - 1; i >= 0; i--) {
            UploadRequest req = requests.get(i);
            if (!req.checkTimeout(widgetTime)) {
                // min collects the earliest positive deadline among the requests that are still
                // waiting.
                if (req.deadline > 0) {
                    if (min == 0 || min > req.deadline) {
                        min = req.deadline;
                    }
                }
            }
        }

        // Schedule another scan
        if (min > widgetTime) {
            // Replacing any queued rescan keeps a single pending wake-up at the earliest deadline.
            // With no waiting request, min stays 0 and nothing is scheduled.
            handler.removeMessages(MSG_SCHEDULE_NEXT);
            handler.sendEmptyMessageDelayed(MSG_SCHEDULE_NEXT, min - widgetTime);
        }
    }

    /**
     * In the paths shown here it is called from worker or sync threads, so the callback runs off
     * the main thread. The callback must be a NotebookPickerFragment, because any other
     * UploadCallback makes the cast throw ClassCastException.
     */
    protected synchronized void finishRequest(UploadRequest req, int state, Object result) {
        requests.remove(req);
        req.state = state;
        req.result = result;
        UploadCallback uc = req.callback;
        if (uc != null) {
            ((NotebookPickerFragment)uc).onUploadFinished(req);
        }
    }

    public void enqueueNotebookUpload(final Account2 account, final String guid, final boolean linked, final boolean force,
            final String label, final int priority, final long timeout, final UploadCallback callback) {
        // The caller returns before the provider is queried. The whole body holds the queue
        // monitor, so concurrent enqueues and rescans take turns.
        new Thread(new Runnable() {

            @Override
            public void run() {
                UploadRequest req = new UploadRequest(account, guid, linked, force, label, priority, timeout, callback);
                synchronized (NotebookUploadQueue.this) {
                    if (req.state != STATE_NONE) {
                        finishRequest(req, STATE_FAILED, "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE");
                    } else {
                        try {
                            if (req.isUploaded()) {
                                // already uploaded, nothing more to do.
                                finishRequest(req, STATE_UPLOADED, null);
                            } else {
                                AccountInfo2 session = req.account.getAccountInfo();
                                EvernoteSession foregroundSession = EvernoteService.getSession(Evernote.getAppContext(), session);
                                BaseSession fgConnection = req.linked ? foregroundSession.getLinkedNotebookSession(req.guid) : foregroundSession;
                                // start an upload thread unless one is already running for this kind of notebook
                                UploadThread ns = (req.linked ? linkedSession : NotebookUploadQueue.this.session);
                                // An existing thread for this kind is reused: the request waits
                                // for that sync instead of starting another one.
                                if (ns == null) {
                                    ns = new UploadThread(session, foregroundSession, fgConnection, req.guid, req.linked);
                                    if (req.linked) {
                                        linkedSession = ns;
                                    } else {
                                        NotebookUploadQueue.this.session = ns;
                                    }
                                    ns.start();
                                }
                                // scheduleNext checks this request right away and arms the handler
                                // for its deadline.
                                req.state = STATE_WAIT;
                                requests.add(req);
                                scheduleNext();
                            }
                        } catch (Exception e) {
                            finishRequest(req, STATE_FAILED, e);
                        }
                    }
                }
            }
        }).start();
    }

    protected static final int MSG_SCHEDULE_NEXT = 1;

    /**
     * A request is NONE when built and WAIT while parked, and finishRequest sets UPLOADED, FAILED
     * or TIMEOUT.
     */
    public static final int STATE_NONE = 1;
    public static final int STATE_WAIT = 2;
    public static final int STATE_UPLOADED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_TIMEOUT = 5;

    /**
     * Marker type only; finishRequest delivers results through
     * NotebookPickerFragment.onUploadFinished.
     */
    public interface UploadCallback {

    }

    /**
     * Created by class initialization on the first getInstance call, which the JVM runs once even
     * when callers race.
     */
    private static class InstanceHolder {

        protected static final NotebookUploadQueue INSTANCE = new NotebookUploadQueue();
    }
}
