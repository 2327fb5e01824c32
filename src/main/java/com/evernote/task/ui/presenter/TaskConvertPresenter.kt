/*
 * Converts task rules, starting from a task or a task guid. runEnsureConvert loads the rule and
 * checks it with isConvertible, then hands off to convertRules. convertRules checks the network,
 * builds a loading dialog and starts doConvert, either directly or through TaskConvertDialog.
 * doConvert does the conversion on the io scheduler and reports a TaskOperateResult on the main
 * thread. handleTaskInRule moves tasks onto the first RFC rule, syncs the rules and refreshes
 * their cache, blocking the calling thread. The DAO, repository, Gson and rule syncer are held
 * once by this object and shared by every caller.
 */
package com.evernote.task.ui.presenter

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.evernote.task.model.Task
import com.evernote.task.model.TaskConvertItem
import com.evernote.task.model.TaskRule
import com.evernote.task.sync.TaskRuleSyncHandler
import com.evernote.task.ui.widget.TaskConvertDialog
import com.evernote.util.AccountUtils
import com.evernote.util.HandlerUtil
import com.obnevio.R
import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCacheObservable
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logErrorUnlessTesting
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.WithoutAccountPrefs
import loadingdialog.LoadingDialog
import org.jetbrains.anko.alert
import app.task.TaskRepository
import app.task.TaskRuleDao

object TaskConvertPresenter {
    /**
     * These are created on first access and then reused for every later call on this object.
     */
    private val taskRuleHelperLazy by lazy { TaskRuleDao() }
    private val taskRepositoryLazy by lazy { TaskRepository() }
    private val gsonLazy by lazy { com.google.gson.Gson() }
    internal val gson: com.google.gson.Gson
        get() = gsonLazy

    /**
     * Created eagerly when the object initializes, and used only by checkRuleOperation.
     */
    private val ruleSyncer = TaskRuleSyncHandler()


    /**
     * Loads the rule, then converts only when the task has an effective rule id and the rule is
     * convertible. Otherwise it reports alreadyConverted. An empty rule is only logged and does not
     * stop the check.
     */
    fun Task.runEnsureConvert(context: Context, rule: TaskRule?, onResult: (TaskOperateResult) -> Unit) {
        // The rule loads on the io thread and is checked on the main thread. A load failure is
        // only logged, so onResult is not invoked in that case.
        getTaskRule(rule).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                {
                    if (it.isEmptyRule()) {
                        logErrorUnlessTesting("runEnsureConvert rule is empty", null)
                    }
                    if (hasEffectiveRuleId && isConvertible(it)) {
                        // Only the task's own ruleId is converted, as a one-element array.
                        convertRules(context, arrayOf(ruleId), onResult)
                    } else {
                        onResult.invoke(TaskOperateResult.alreadyConverted())
                    }
                }, { logErrorUnlessTesting("runEnsureConvert load rule failed", it) }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun Task.getTaskRule(taskRule: TaskRule?): io.reactivex.Observable<TaskRule> {
        // A non-null, non-empty rule is emitted as it is, with no lookup. A null or empty rule
        // falls back to a DAO query by effectiveRuleId.
        return if (null != taskRule && !taskRule.isEmptyRule()) {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableJust(taskRule))
        } else {
            taskRuleHelperLazy.getTaskRuleByRuleId(effectiveRuleId)
        }
    }

    /**
     *  执行RFC规则转换
     *
     * 规则转换分4步
     *
     *  提示用户
     *  确认转换
     *  转换成功
     *  转换失败
     */
    fun convertRules(context: Context, convertRuleGuids: Array<String>, onResult: (TaskOperateResult) -> Unit) {
        // 判断当前网络环境，RFC规则转换需要网络环境
        if (checkNetwork(context) { onResult.invoke(TaskOperateResult.canceled()) }) {
            // The copy is taken so that later writes to the caller's array cannot change the guids
            // handed to the conversion.
            val ruleGuids = convertRuleGuids.copyOf()
            // 执行具体的转换

            val onConvertResult: (TaskOperateResult) -> Unit = {
                // 转换失败
                if (!it.isConvertSuccess && !it.isCanceled) {
                    // Fires only on a real failure, neither success nor cancel. The caller's
                    // onResult still runs afterwards.
                    Toast.makeText(context, R.string.task_reset_sync_net_error, Toast.LENGTH_SHORT).show()
                }
                onResult.invoke(it)
            }

            // The dialog cannot be cancelled by touch or back, so it stays up until doConvert
            // dismisses it.
            val builder = LoadingDialog.Builder(context)
            builder.isCanceledOnTouchOutside = false
            builder.isCancelable = false
            builder.message = context.getString(R.string.task_is_converting)
            val dialog = builder.build()
            // When the preference is true, the dialog shows at once and doConvert runs with the
            // two-second minimum. When it is false or unset, TaskConvertDialog runs the conversion
            // with the same dialog, guids and callback, or reports a cancel.
            if (WithoutAccountPrefs.getBoolean(context, "has_known_task_convert", false)) {
                dialog.show()
                doConvert(ruleGuids, onConvertResult, dialog, true)
            } else {
                TaskConvertDialog.Companion.showUnlessKnown(
                        context,
                        ConvertRulesAction(context, dialog, ruleGuids, onConvertResult),
                        CancelCallback(onConvertResult))
            }
        }
    }


    /**
     * 判断是否需要转换规则
     */
    fun isConvertible(rule: TaskRule?): Boolean {
        // The result is null when rule is null, and "" when the rule has no guid, so both count as
        // empty below.
        val ruleGuid = rule?.let {
            it.ruleGuid ?: ""
        }
        // For example, a rule whose guid is "" returns false here. A rule with guid "a" and
        // isRfcSource true returns false below, and that rule with isRfcSource false returns true.
        if (null == rule || ruleGuid.isNullOrEmpty()) {//规则是空
            return false
        }
        // 是不是RFC规则来源
        val isRfcSource = rule.isRfcSource
        if (isRfcSource) {
            return false
        }
        return true
    }

    /**
     * The check returns true at once when connected. Otherwise it shows an error dialog that
     * cannot be cancelled and returns false. onConfirm runs only after the user taps OK, which
     * first dismisses the dialog.
     */
    internal fun checkNetwork(context: Context, onConfirm: () -> Unit): Boolean {
        if (NetworkUtil.isNetworkConnected()) {
            return true
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_task_convertnet_error, null)
        val networkDialog = context.alert {
            isCancelable = false
            customView = dialogView
        }.show()
        val tvOk = dialogView.findViewById<TextView>(R.id.tv_ok)
        tvOk.setOnClickListener {
            networkDialog.dismiss()
            onConfirm.invoke()
        }
        return false
    }

    /**
     * Conversion errors are printed and replaced with (false, null), so the result callback runs
     * and the dialog is dismissed on success and on failure alike.
     */
    internal fun doConvert(
            convertRuleGuids: Array<out String>,
            onTaskOperateResult: (TaskOperateResult) -> Unit,
            yxLoadingDialog: LoadingDialog,
            limitLoadingDuration: Boolean = false) {
        // This start time is used to measure how long the loading dialog has been showing.
        val startTime = System.currentTimeMillis()

        // A success is reported with code 3 and a failure with code 4, together with the generated
        // rule guids. The caller hears the result before the dialog closes. For example, when
        // limitLoadingDuration is true and the work took 500 ms, the dismiss is posted 1500 ms
        // later. If it took 2500 ms, the delay is -500 and the dialog is dismissed at once.
        val onConvertResult = { t: Boolean, list: List<String>? ->
            val result = TaskOperateResult(t, if (t) 3 else 4)
            result.convertGenerateRuleGuids = list
            onTaskOperateResult.invoke(result)
            val delay = System.currentTimeMillis() - startTime
            // 加载框至少显示 2 秒
            val finalDelay = 2000 - delay
            if (limitLoadingDuration && finalDelay > 0) {
                HandlerUtil.getMainHandler().postDelayed({
                    // Any exception thrown by dismiss is dropped instead of reaching the handler.
                    kotlin.runCatching {
                        yxLoadingDialog.dismiss()
                    }
                }, finalDelay)
            } else {
                kotlin.runCatching {
                    yxLoadingDialog.dismiss()
                }
            }
        }


        // 具体的转换过程
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(ConvertRulesOnSubscribe(convertRuleGuids.copyOf() as Array<String>)))
                .doOnError { it.printStackTrace() }
                .onErrorReturnItem(false to null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onConvertResult(it.first as Boolean, it.second as List<String>?) }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 把原规则下的任务改挂到第一条 RFC 规则上，再同步相关规则并刷新规则缓存
     */
    internal fun handleTaskInRule(items: List<TaskConvertItem>?) {
        // A null list does nothing. Each item is handled in turn, and a failed database update
        // does not stop its sync or cache steps.
        items?.forEach { item ->
            kotlin.runCatching {
                if (item.originalRule == null) {
                    logSyncAction("handleTaskInRule originalRule is null")
                }
                if (item.firstRfcRule == null) {
                    logSyncAction("handleTaskInRule ${item.originalRule?.ruleGuid} ${item.originalRule?.basicProp?.title} firstRfcRule is null")
                }
                // A missing original or first RFC rule skips only the database update. The sync
                // and cache steps below still run for whichever rules exist.
                val originalRule = item.originalRule ?: return@runCatching
                val firstRfcRule = item.firstRfcRule ?: return@runCatching
                // Every task whose rule_id matches the original rule's guid gets the first RFC
                // guid in both rfc_rule_guid and identify_in_rule_id. Each row's own due_time is
                // copied into identify_in_rule_due_time.
                val statement = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                        .compileStatement("UPDATE task SET rfc_rule_guid = ?, identify_in_rule_id = ?, identify_in_rule_due_time = task.due_time WHERE rule_id = ?")
                // The finally block closes the statement even when binding or executing throws.
                // That exception then reaches runCatching and is logged below.
                val affectedRowCount = try {
                    statement.bindString(1, firstRfcRule.ruleGuid)
                    statement.bindString(2, firstRfcRule.ruleGuid)
                    statement.bindString(3, originalRule.ruleGuid)
                    statement.executeUpdateDelete()
                } finally {
                    statement.close()
                }
                logSyncAction("update ${originalRule.ruleGuid} ${originalRule.basicProp?.title} rfcRuleGuid to ${firstRfcRule.ruleGuid} affectedRowCount: $affectedRowCount")
            }.exceptionOrNull()?.let {
                logDataError("handleTaskInRule ${item.originalRule?.ruleGuid} ${item.originalRule?.basicProp?.title}  error", it)
            }

            // 同步原规则和两条 RFC 规则
            val originalObservable = item.originalRule?.let { checkRuleOperation(it) } ?: io.reactivex.Observable.just(true)
            val firstRfcObservable = item.firstRfcRule?.let { checkRuleOperation(it) } ?: io.reactivex.Observable.just(true)
            val secondRfcObservable = item.secondRfcRule?.let { checkRuleOperation(it) } ?: io.reactivex.Observable.just(true)
            // blockingFirst waits until all three syncs emit. The combined Boolean is discarded.
            // If a sync errors, the error is printed and then thrown by blockingFirst out of this
            // method.
            io.reactivex.Observable.zip(originalObservable, firstRfcObservable, secondRfcObservable) { original: Boolean, first: Boolean, second: Boolean ->
                original && first && second
            }.doOnError { it.printStackTrace() }.blockingFirst()

            // Guids are collected in the order original, first RFC, second RFC, and missing rules
            // or guids are skipped. The cache refresh also blocks, and it is skipped when no guid
            // is left.
            val ruleGuidList = ArrayList<String>()
            item.originalRule?.ruleGuid?.let { ruleGuidList.add(it) }
            item.firstRfcRule?.ruleGuid?.let { ruleGuidList.add(it) }
            item.secondRfcRule?.ruleGuid?.let { ruleGuidList.add(it) }
            if (ruleGuidList.isNotEmpty()) {
                val ruleGuids = ruleGuidList.toTypedArray()
                batchUpdateTaskRuleCacheObservable(*ruleGuids.copyOf(), update = true).blockingFirst()
            }
        }
    }


    /**
     * 按规则的待同步操作提交到服务器
     */
    private fun checkRuleOperation(rule: TaskRule): io.reactivex.Observable<Boolean> {
        // Operation 0 creates, 1 updates and 2 pushes a removal. Any other code means there is
        // nothing to send, and it yields true.
        return when (rule.getOperation()) {
            0 -> {
                ruleSyncer.createRule(rule, true)
            }
            1 -> {
                ruleSyncer.updateRule(rule, true)
            }
            2 -> {
                ruleSyncer.pushRemoved(listOf(rule), true)
            }
            else -> {
                io.reactivex.Observable.just(true)
            }
        }
    }

    fun fetchTaskRule(context: Context, guid: String, noteStoreUrl: String, dueTime: Long, onResult: (TaskOperateResult) -> Unit) {
        // A null or empty task reports canceled. A load error reports failed. Otherwise the rule
        // is looked up again, because runEnsureConvert receives null, and no scheduler is set
        // here.
        taskRepositoryLazy.getTaskWithDueTime(guid, noteStoreUrl, dueTime).subscribe(
                {
                    if (null == it || it.isEmptyTask()) {
                        onResult.invoke(TaskOperateResult.canceled())
                    } else {
                        it.runEnsureConvert(context, null, onResult)
                    }
                }, { onResult.invoke(TaskOperateResult.failed()) }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

}
