/*
 * Runs the sync as a queued background job that only enqueueSync can start: it claims the static
 * syncRunning flag before queuing. onHandleWork may first fetch paywall info and backfill task
 * list colors, then zips the task and rule sync times and hands the result to PullObserver.
 * pullTasks fetches one page, createSyncObservable writes it through the three handlers, and
 * handlePullResult either requests the next page or, after the last one, builds pushData and
 * starts the push chain. finishSync releases the flag and posts a completion event.
 */
package com.evernote.task.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.Evernote;
import com.evernote.ViewUtils;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.model.IOperation;
import com.evernote.task.model.SyncData;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.task.model.TaskRule;
import com.evernote.task.model.TaskSyncData;
import com.evernote.task.model.TaskSyncPushData;
import com.evernote.task.paywall.PayWallInfoManager;
import com.evernote.task.ui.widget.SyncErrorDialogActivity;
import com.evernote.task.util.TaskUtil;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obnevio.localreminder.handler.TaskLocalReminderHandler;
import com.obnevio.mindmap.export.MindMapUtils;
import com.obnevio.task.calendar.helper.TaskExtKt;

import app.service.ServiceIdMap;
import app.task.TaskRepository;
import app.task.TaskRuleDao;

import codec.Base64Codec;

import device.DeviceInfo;

import com.obnevio.rxbus.RxBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import io.reactivex.internal.operators.observable.ObservableCreate;

import logging3.Timber;

import okhttp3.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pulls tasks, task lists and task rules from the server page by page, stores them locally
 * and then pushes the local changes back to the server.
 */
public class TaskSyncService extends EvernoteJobIntentService {

    /**
     * Static, so it is shared by every service instance; while it is set, enqueueSync returns
     * false without queuing anything.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    private final TaskListSyncHandler taskListSyncHandler = new TaskListSyncHandler();

    private final TaskSyncHandler2 taskSyncHandler = new TaskSyncHandler2();

    private final TaskRuleSyncHandler taskRuleSyncHandler = new TaskRuleSyncHandler();

    /**
     * Built in the instance initializer with HTML escaping disabled, so characters such as < and &
     * are written as they are rather than as unicode escapes.
     */
    private final Gson gson;

    private TaskRepository taskSyncRepository = new TaskRepository();

    private TaskRuleDao taskRuleRepository = new TaskRuleDao();

    /**
     * Null until handlePullResult builds it after the last pulled page; pushSyncData dereferences
     * it, so it must be built first.
     */
    TaskSyncPushData pushData;

    public static boolean syncEnabled = false;

    /**
     * Set from each job's intent; a missing extra counts as true, while startSync passes false.
     */
    private boolean showErrorDialog;

    /**
     * Static flag, set by markTaskListColorUpgrade and checked at the start of each job; each
     * branch of the backfill clears it.
     */
    private static boolean taskListColorUpgrade = false;

    {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    final void logSync(String msg) {
        TaskExtKt.logSyncAction("【TaskSyncService】" + msg);
    }

    static void logError(String msg, Throwable throwable) {
        TaskExtKt.logDataError("【TaskSyncService】" + msg, throwable);
    }

    /**
     * Queues a sync without a paywall fetch and with the error dialog off. Returns false when no
     * account is ready, when a sync is already claimed, or when queuing fails.
     */
    public static boolean startSync() {
        return enqueueSync(false, false);
    }

    public static boolean enqueueSync(boolean syncPayWallInfo, boolean showErrorDialog) {
        // compareAndSet comes last in the && chain, so the flag is claimed only after both login
        // checks pass, and only one caller can win the swap from false to true.
        if (AccountUtils.accountManager().hasAccount() && MindMapUtils.isLoggedInAndReady() && syncRunning.compareAndSet(false, true)) {
            Intent intent = new Intent();
            intent.putExtra("sync_pay_wall_info_extra", syncPayWallInfo);
            intent.putExtra("show_error_dialog", showErrorDialog);

            // The job id must be registered in ServiceIdMap, otherwise this throws.
            Integer jobIdObj = ServiceIdMap.getServiceIds().get(TaskSyncService.class);
            if (jobIdObj == null) {
                throw new IllegalArgumentException("Add " + TaskSyncService.class +" to jobIds");
            }
            int jobId = jobIdObj.intValue();
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), TaskSyncService.class, jobId, intent);
            } catch (Exception e) {
                if (Timber.isLoggable(6, null)) {
                    Timber.log(6, null, e, "Couldn't enqueue job " + jobId);
                }
                // Releases the claimed flag when queuing fails, so a later call can try again.
                syncRunning.set(false);
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        boolean syncPayWallInfo = intent.getBooleanExtra("sync_pay_wall_info_extra", false);
        showErrorDialog = intent.getBooleanExtra("show_error_dialog", true);
        if (syncPayWallInfo) {
            PayWallInfoManager.getInstance().fetchPayWallInfo(getAuthorization());
        }
        if (taskListColorUpgrade) {
            // A stored last sync time of 0 skips the backfill and clears the flag.
            boolean firstSync = AccountUtils.accountManager().getAccount().getInfo().getTaskLastSyncTime() == 0;
            if (firstSync) {
                taskListColorUpgrade = false;
                logSync("it's first sync, no need to duplicate sync task list color data");
            } else {
                List<String> taskListGuids = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Collects the guids of rows with active=0 and data_type=1. A failed query is
                    // logged and leaves the list empty or partial, and the finally block closes
                    // any cursor that was opened.
                    String[] selectionArgs = {String.valueOf(0), String.valueOf(1)};
                    cursor = taskListSyncHandler.taskListRepo.getAccount().getQueryHelper().query(
                            ProviderContract.Tasks.CONTENT_URI, new String[]{"guid"},
                            "active=? AND data_type=?", selectionArgs, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            taskListGuids.add(cursor.getString(cursor.getColumnIndex("guid")));
                        }
                    }
                } catch (Exception e) {
                    TaskExtKt.logDataError("getActiveTaskList error", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (taskListGuids.isEmpty()) {
                    taskListColorUpgrade = false;
                    logSync("no active task list, no need to sync task list color data");
                } else {
                    // Request the server task lists in chunks of 50 guids
                    List<Observable<List<TaskList>>> observables = new ArrayList<>();
                    int count = taskListGuids.size();
                    int pageSize = 50;
                    // Chunks of 50: for example, 120 guids give subLists 0–50, 50–100 and 100–120,
                    // which means three requests. Each subList is a view of taskListGuids, which
                    // is not changed afterwards.
                    int current = 0;
                    while (current < count) {
                        int end = Math.min(current + pageSize, taskListGuids.size());
                        List<String> subGuids = taskListGuids.subList(current, end);
                        // Posts one chunk's guids as a JSON body to getTaskLists. An exception, a
                        // failed status or a missing body is logged and emits an empty list, so
                        // one bad chunk does not fail the merge.
                        ObservableOnSubscribe<List<TaskList>> source = emitter -> {
                            List<TaskList> taskLists = new ArrayList<>();
                            Response response = null;
                            try {
                                GetTaskListRequest request = new GetTaskListRequest(subGuids);
                                ApiRequest httpRequest = AppEventBusHolder.getInstance().newRequest();
                                httpRequest.setUrl(TaskUtil.getBaseUrl() + "/third/tasks/sync/getTaskLists");
                                httpRequest.addParam("authorization", getAuthorization());
                                httpRequest.setJson(true);
                                httpRequest.setBody(gson.toJson(request));
                                response = httpRequest.execute();
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    String responseBody = response.body().string();
                                    GetTaskListResponse getTaskListResponse = gson.fromJson(responseBody, GetTaskListResponse.class);
                                    if (getTaskListResponse != null && getTaskListResponse.getTasklists() != null) {
                                        taskLists.addAll(getTaskListResponse.getTasklists());
                                    }
                                }
                            } catch (Exception e) {
                                logError("requestOnceTaskLists error", e);
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }
                            emitter.onNext(taskLists);
                            emitter.onComplete();
                        };
                        // subscribeOn(io) lets the merged chunks run on separate io threads at the
                        // same time.
                        Observable<List<TaskList>> subObservable = ViewUtils.withEmptyList(io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(source)))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io());
                        observables.add(subObservable);
                        current = end;
                    }
                    // merge subscribes to every chunk at once and flatMap flattens each returned
                    // list into single items. blockingGet then holds the job thread until all
                    // chunks complete, so the order across chunks is not kept.
                    List<TaskList> serverTaskLists = Observable.merge(observables).flatMap(Observable::fromIterable, false, Integer.MAX_VALUE).toList().blockingGet();
                    if (serverTaskLists != null && !serverTaskLists.isEmpty()) {
                        logSync("local active task list size:" + taskListGuids.size() + " server task list size:" + serverTaskLists.size());
                        SQLiteDatabase database = null;
                        try {
                            // A single transaction covers all updates. If any step throws,
                            // setTransactionSuccessful is skipped and endTransaction rolls back
                            // every color written so far.
                            database = taskListSyncHandler.taskListRepo.getAccount().getDatabaseHelper().getWritableDatabase();
                            database.beginTransaction();
                            int affectedRows = 0;
                            for (TaskList taskList : serverTaskLists) {
                                ContentValues values = new ContentValues();
                                values.put("task_list_color", Integer.valueOf(taskList.color));
                                // The task_list_color=0 condition means only rows still without a
                                // color are filled; colors already set locally are left as they
                                // are.
                                int updated = database.update("task", values,
                                        "guid=? AND task_list_color=0", new String[]{taskList.guid});
                                if (updated > 0) {
                                    affectedRows += updated;
                                }
                            }
                            TaskExtKt.logSyncAction("updateTaskListsColor given taskLists count:" + serverTaskLists.size()
                                    + " ,affectedRows:" + affectedRows);
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            TaskExtKt.logDataError("updateTaskListsColor error", e);
                        } finally {
                            if (database != null) {
                                database.endTransaction();
                            }
                        }
                        // Cleared after the update attempt whether or not it succeeded, so the
                        // backfill is tried once per markTaskListColorUpgrade call.
                        taskListColorUpgrade = false;
                    } else {
                        taskListColorUpgrade = false;
                        logSync("no server task list, no need to sync task list color data");
                    }
                }
            }
        }
        // Zips the task repository's last sync time with the rule table's max sync time through
        // SyncTimeMaxCombiner. Any error becomes 0L before PullObserver receives it.
        Observable.zip(taskSyncRepository.getLastSyncTime(), taskRuleRepository.getMaxSyncTime(), new SyncTimeMaxCombiner(this))
                .onErrorReturnItem(0L).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new PullObserver(this));
    }

    /**
     * Apart from a failed enqueue, this is the only place syncRunning is released, so every end of
     * a sync, success or failure, must reach it or later enqueueSync calls return false. The
     * completion event is posted on failure too, and reminders reload only on success.
     */
    static void finishSync(TaskSyncService thisObj, boolean success, String message) {
        SyncCompleteEvent syncCompleteEvent = new SyncCompleteEvent();
        syncCompleteEvent.syncType = 0;
        RxBus.getDefault().post(syncCompleteEvent);
        // compareAndSet makes a second call for the same sync harmless: the flag is already false,
        // and only the event and the log line repeat.
        syncRunning.compareAndSet(true, false);
        thisObj.logSync("unlock sync for " + message);
        if (success) {
            TaskLocalReminderHandler.getSharedInstance().reloadReminders();
        }
    }

    /**
     * Does nothing unless the job's showErrorDialog is true. Starting an activity from the
     * application context without FLAG_ACTIVITY_NEW_TASK can throw, so the second try adds that
     * flag; a failure on either try is only logged.
     */
    static void popupSyncErrorDialog(TaskSyncService thisObj) {
        if (thisObj.showErrorDialog) {
            try {
                Evernote.getAppContext().startActivity(new Intent(Evernote.getAppContext(), SyncErrorDialogActivity.class));
            } catch (Exception e) {
                logError("popupSyncErrorDialog error", e);
                try {
                    Intent intent = new Intent(Evernote.getAppContext(), SyncErrorDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Evernote.getAppContext().startActivity(intent);
                } catch (Exception ex) {
                    logError("popupSyncErrorDialog error", ex);
                }
            }
        }
    }

    /**
     * The response body is a JSON array, and only its first element is used. Returns null for a
     * null body, an empty or null array, or a parse error, which is logged.
     */
    static TaskSyncData parseTaskSyncData(TaskSyncService thisObj, String responseBody) {
        TaskSyncData taskSyncData = null;
        try {
            if (responseBody != null) {
                Type type = new TypeToken<List<TaskSyncData>>() {
                }.getType();
                List<TaskSyncData> taskSyncResps = thisObj.gson.fromJson(responseBody, type);
                if (taskSyncResps != null && !taskSyncResps.isEmpty()) {
                    taskSyncData = taskSyncResps.get(0);
                }
            }
        } catch (Exception e) {
            logError("TaskSyncServicegetTaskSyncData error", e);
        }
        return taskSyncData;
    }

    /**
     * Rules are sorted by operation code: 0 becomes new when pulling and modified when pushing, 1
     * is modified, 2 is removed, and other codes and nulls are dropped. New rules are always
     * passed pulling=true. Handler methods run while the groups are built, so TaskListSyncHandler
     * rewrites sync fields here, before anything subscribes.
     */
    static Observable<Boolean> createSyncObservable(TaskSyncService thisObj, SyncData syncData, boolean isPull) {
        List<TaskRule> taskRules = syncData.taskRuleSynData;
        List<Observable<Boolean>> taskRuleObservables = new ArrayList<>();
        if (!CollectionUtil.isCollectionEmpty(taskRules)) {
            List<TaskRule> newRules = new ArrayList<>();
            List<TaskRule> modifiedRules = new ArrayList<>();
            List<TaskRule> removedRules = new ArrayList<>();
            for (TaskRule taskRule : taskRules) {
                if (taskRule == null) {
                    continue;
                }
                switch (taskRule.getOperation()) {
                    case 0:
                        if (isPull) {
                            newRules.add(taskRule);
                        } else {
                            modifiedRules.add(taskRule);
                        }
                        break;
                    case 1:
                        modifiedRules.add(taskRule);
                        break;
                    case 2:
                        removedRules.add(taskRule);
                        break;
                }
            }
            if (!newRules.isEmpty()) {
                taskRuleObservables.add(thisObj.taskRuleSyncHandler.pushNew(newRules, true));
            }
            if (!modifiedRules.isEmpty()) {
                taskRuleObservables.add(thisObj.taskRuleSyncHandler.pushModified(modifiedRules, isPull));
            }
            if (!removedRules.isEmpty()) {
                taskRuleObservables.add(thisObj.taskRuleSyncHandler.pushRemoved(removedRules, isPull));
            }
        }
        // Each group's merge runs at most 3 inner observables at once; an empty list completes at
        // once.
        Observable<Boolean> taskRuleObservable = Observable.merge(taskRuleObservables, 3);
        Observable<Boolean> taskListObservable = Observable.merge(thisObj.buildOperationObservables(syncData.taskListSyncData, syncData.taskRuleSynData, thisObj.taskListSyncHandler, isPull), 3);
        Observable<Boolean> taskObservable = Observable.merge(thisObj.buildOperationObservables(syncData.taskSyncData, syncData.taskRuleSynData, thisObj.taskSyncHandler, isPull), 3);
        // concat subscribes to rules, then task lists, then tasks, each only after the previous
        // one completes. An error in one group ends the whole chain.
        Observable<Boolean> result = Observable.concat(taskRuleObservable, taskListObservable, taskObservable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io());
        return result;
    }

    /**
     * A null section counts as a full page (500 tasks, 200 lists, 200 rules), so its offset still
     * advances. For example, with totalTask 1200, pages of 500, 500 and 200 move the offset
     * 0→500→1000→1200, and 1000+200 ≥ 1200 ends paging.
     */
    static void handlePullResult(TaskSyncService thisObj, TaskSyncData data, long lastSyncTime, long offsetTask, long offsetTaskList, long offsetRule) {
        long curTaskSize = (data.syncData.taskSyncData == null ? 500 : data.syncData.taskSyncData.size());
        long curTaskListSize = (data.syncData.taskListSyncData == null ? 200 : data.syncData.taskListSyncData.size());
        long curRuleSize = (data.syncData.taskRuleSynData == null ? 200 : data.syncData.taskRuleSynData.size());
        if (data.syncData != null) {
            try {
                if (!data.syncData.allEmpty()) {
                    // Gathers rule guids from the pulled rules plus the keys returned by
                    // filterTasksByTimeAndList for each pulled list. Only that subset of the rule
                    // cache is refreshed; with none, a completion notice is sent instead. Errors
                    // are logged and do not stop paging.
                    HashSet<String> ruleGuidSet = new HashSet<>();
                    if (data.syncData.hasTaskRule()) {
                        for (TaskRule taskRule : data.syncData.taskRuleSynData) {
                            ruleGuidSet.add(taskRule.ruleGuid);
                        }
                    }
                    if (data.syncData.hasTaskList()) {
                        for (TaskList taskList : data.syncData.taskListSyncData) {
                            HashMap<String, Task> result = TaskExtKt.filterTasksByTimeAndList(null, taskList.guid);
                            if (!result.isEmpty()) {
                                ruleGuidSet.addAll(result.keySet());
                            }
                        }
                    }
                    if (ruleGuidSet.isEmpty()) {
                        TaskExtKt.notifySyncComplete("refreshTaskRuleCache without taskRuleSyncData");
                    } else {
                        TaskExtKt.batchUpdateTaskRuleCache(ruleGuidSet.toArray(new String[0]), true);
                    }
                }
            } catch (Exception e) {
                logError("refreshTaskRuleCache error", e);
            }
        }
        // All three sections must reach their server totals before the push starts; otherwise the
        // next page is requested.
        if (offsetTask + curTaskSize >= data.totalTask && offsetTaskList + curTaskListSize >= data.totalTaskList
                && offsetRule + curRuleSize >= data.totalRule) {
            // Starts the push payload with empty lists and this account's user agent, user id and
            // authorization.
            thisObj.pushData = new TaskSyncPushData();
            thisObj.pushData.userAgent = DeviceInfo.getUserAgent();
            thisObj.pushData.userId = AccountUtils.accountManager().getAccount().getInfo().getUserId();
            thisObj.pushData.authorization = getAuthorization();
            thisObj.pushData.syncData = new SyncData();
            thisObj.pushData.syncData.taskSyncData = new ArrayList<Task>();
            thisObj.pushData.syncData.taskListSyncData = new ArrayList<TaskList>();
            thisObj.pushData.syncData.taskRuleSynData = new ArrayList<TaskRule>();
            // Zips the loaded tasks, the dirty task lists and the loaded rules through
            // SyncDataMerger, then flatMaps with LastSyncTimeFunction. Errors become 0L, and
            // SyncTriggerObserver receives the result.
            Observable.zip(thisObj.taskSyncHandler.loadTasks(), thisObj.taskListSyncHandler.taskListRepo.getDirtyTaskLists(),
                    thisObj.taskRuleSyncHandler.loadRules(), new SyncDataMerger(thisObj))
                    .flatMap(new LastSyncTimeFunction(lastSyncTime), false, Integer.MAX_VALUE)
                    .onErrorReturnItem(0L).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new SyncTriggerObserver(thisObj));
            try {
                // Because the push chain was subscribed on an io thread, this write of the
                // server's lastSyncTime does not wait for the push to finish; a failure is only
                // logged.
                AccountUtils.accountManager().getAccount().getInfo().setTaskLastSyncTime(data.lastSyncTime);
            } catch (Exception e) {
                logError("task sync pull error", e);
            }
            return;
        }
        // Requests the next page with each offset advanced by its current page size.
        thisObj.pullTasks(lastSyncTime, offsetTask + curTaskSize, offsetTaskList + curTaskListSize, offsetRule + curRuleSize);
    }

    /**
     * Uses the same operation sorting as the rules in createSyncObservable. TaskSyncHandler2 gets
     * createTasks for new items, and updateTasks for modified items only when pulling, both with
     * the pulled rule list; the raw List casts are needed because T is generic. Empty data or a
     * null handler returns an empty list.
     */
    private <T extends IOperation> List<Observable<Boolean>> buildOperationObservables(List<T> data, List<TaskRule> ruleList,
                                                                                TaskSyncHandler<T> syncHandler, boolean isPull) {
        List<Observable<Boolean>> observableList = new ArrayList<>();
        if (!CollectionUtil.isCollectionEmpty(data)) {
            List<T> newData = new ArrayList<>();
            List<T> modifiedData = new ArrayList<>();
            List<T> removedData = new ArrayList<>();
            if (syncHandler != null) {
                for (T item : data) {
                    if (item == null) {
                        continue;
                    }
                    switch (item.getOperation()) {
                        case 0:
                            if (isPull) {
                                newData.add(item);
                            } else {
                                modifiedData.add(item);
                            }
                            break;
                        case 1:
                            modifiedData.add(item);
                            break;
                        case 2:
                            removedData.add(item);
                            break;
                    }
                }
                if (!newData.isEmpty()) {
                    if (syncHandler instanceof TaskSyncHandler2) {
                        observableList.add(((TaskSyncHandler2) syncHandler).createTasks((List) newData, ruleList));
                    } else {
                        observableList.add(syncHandler.pushNew(newData, true));
                    }
                }
                if (!modifiedData.isEmpty()) {
                    if (isPull && syncHandler instanceof TaskSyncHandler2) {
                        observableList.add(((TaskSyncHandler2) syncHandler).updateTasks((List) modifiedData, true, ruleList));
                    } else {
                        observableList.add(syncHandler.pushModified(modifiedData, isPull));
                    }
                }
                if (!removedData.isEmpty()) {
                    observableList.add(syncHandler.pushRemoved(removedData, isPull));
                }
            }
        }
        return observableList;
    }

    /**
     * Sends the single pushData wrapped in a list, serialized with an explicit TypeToken for the
     * generic type. User agent, user id, authorization and client version 1 go as parameters, and
     * PushCallback handles the response.
     */
    static void pushSyncData(TaskSyncService thisObj) {
        Type type = new TypeToken<List<TaskSyncPushData>>() {
        }.getType();
        List<TaskSyncPushData> pushlist = new ArrayList<>();
        pushlist.add(thisObj.pushData);

        String url = TaskUtil.getBaseUrl() + "/third/tasks/sync/v2/taskNewSyncPush";

        ApiRequest httpRequest = AppEventBusHolder.getInstance().newRequest();
        httpRequest.setUrl(url);
        httpRequest.addParam("userAgent", thisObj.pushData.userAgent);
        httpRequest.addParam("userId", String.valueOf(thisObj.pushData.userId));
        httpRequest.addParam("authorization", thisObj.pushData.authorization);
        httpRequest.addParam("taskClientVersion", String.valueOf(1));
        httpRequest.setJson(true);
        httpRequest.setBody(thisObj.gson.toJson(pushlist, type));
        httpRequest.execute(new PushCallback(thisObj));
    }

    /**
     * The page sizes 500, 200 and 200 must match the fallback sizes in handlePullResult, which
     * treat a null section as a full page of those sizes.
     */
    final void pullTasks(long lastSyncTime, long offsetTask, long offsetTaskList, long offsetRule) {
        String url = TaskUtil.getBaseUrl() + "/third/tasks/sync/v2/taskSyncPull";
        ApiRequest httpRequest = AppEventBusHolder.getInstance().newRequest();
        httpRequest.setUrl(url);
        httpRequest.addParam("lastSyncTime", "" + lastSyncTime);
        httpRequest.addParam("userAgent", DeviceInfo.getUserAgent());
        httpRequest.addParam("userId", "" + AccountUtils.accountManager().getAccount().getInfo().getUserId());
        httpRequest.addParam("authorization", getAuthorization());
        httpRequest.addParam("offsetTask", "" + offsetTask);
        httpRequest.addParam("offsetTaskList", "" + offsetTaskList);
        httpRequest.addParam("taskClientVersion", String.valueOf(1));
        httpRequest.addParam("offsetRule", "" + offsetRule);
        httpRequest.addParam("sizeTask", "500");
        httpRequest.addParam("sizeTaskList", "200");
        httpRequest.addParam("sizeRule", "200");
        httpRequest.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String error) {
                // Releases the flag before logging; the dialog is shown only when the status is
                // not 200.
                finishSync(TaskSyncService.this, false, "task sync pull onFailure");
                logError("task response onFailure:statusCode:" + statusCode, new IllegalStateException(error));
                if(statusCode != 200){
                    popupSyncErrorDialog(TaskSyncService.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, String message) {
                try {
                    logSync("task sync pull statusCode:" + statusCode);
                    // A non-200 status reported through onSuccess still counts as a failed sync
                    // and ends it with the dialog.
                    if (statusCode != 200) {
                        finishSync(TaskSyncService.this, false, "task sync pull error statusCode:" + statusCode);
                        popupSyncErrorDialog(TaskSyncService.this);
                        return;
                    }
                    String responseBody = message;
                    TaskSyncData data = parseTaskSyncData(TaskSyncService.this, responseBody);
                    // An unparsable or empty response ends the sync without the dialog.
                    if (data == null || data.syncData == null) {
                        finishSync(TaskSyncService.this, false, "task sync pull data is null");
                        return;
                    }
                    // Guarded separately because any of the three lists may be null, and a failure
                    // here must not stop the page from being applied.
                    try {
                        logSync(" pull lastSyncTime " + TaskExtKt.formatTime(data.lastSyncTime)
                                + " pull taskCount " + data.syncData.taskSyncData.size()
                                + " pull taskListCount " + data.syncData.taskListSyncData.size()
                                + " pull ruleCount " + data.syncData.taskRuleSynData.size());
                    } catch (Exception e) {
                        logError("task sync pull error", e);
                    }
                    // The page is written with isPull true. handlePullResult runs only once all
                    // writes complete, so the next page is requested after this one is stored;
                    // errors go to PullErrorHandler.
                    createSyncObservable(TaskSyncService.this, data.syncData, true)
                            .doOnComplete(() -> handlePullResult(TaskSyncService.this, data, lastSyncTime, offsetTask, offsetTaskList, offsetRule))
                            .onErrorReturn(new PullErrorHandler(TaskSyncService.this))
                            .subscribe();
                } catch (Exception e) {
                    // Any exception while setting up the page releases the flag so later syncs can
                    // start.
                    finishSync(TaskSyncService.this, false, "task sync pull error");
                    logError("task sync pull error", e);
                }
            }
        });
    }

    /**
     * Returns an empty string when there is no auth token. Otherwise, Base64-encodes the token's
     * bytes in the platform default charset and then passes the result through EdamEncoder.encode.
     */
    public static String getAuthorization() {
        String token = "";
        if (!StringUtils2.isEmpty(AccountUtils.accountManager().getAccount().getInfo().getAuthToken())) {
            token = EdamEncoder.encode(Base64Codec.encodeToString(
                    AccountUtils.accountManager().getAccount().getInfo().getAuthToken().getBytes(), 2));
        }
        return token;
    }

    /**
     * Only sets the static flag; the backfill itself runs at the start of the next onHandleWork.
     */
    public static void markTaskListColorUpgrade() {
        TaskExtKt.logSyncAction("upgradeDbToTaskListColorVersion");
        taskListColorUpgrade = true;
    }
}
