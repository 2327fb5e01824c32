/*
 * Opens TaskDetailActivity for a task, first making sure through TaskConvertPresenter that a task
 * tied to a rule has been converted. launchFromReminder converts the task, then starts the
 * activity from a plain Context and retries with a new-task flag if that fails.
 * launchTaskForResult fills a LaunchParamsBuilder through a lambda, then fetches the rule, ensures
 * conversion or launches directly. All launches go through LaunchParams.buildIntent, which copies
 * the builder's fields into intent extras.
 */
package com.obnevio.task.calendar.helper

import android.content.Context
import android.content.Intent
import app.task.TaskRepository
import com.evernote.task.model.Task
import com.evernote.task.ui.activity.TaskDetailActivity
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.evernote.task.ui.presenter.TaskOperateResult
import com.evernote.ui.BetterFragment

object TaskCalendarLauncher {


    private val lazyHelper = lazy { TaskRepository() }

    /**
     * 从提醒过来的直接进行转化并跳转
     */
    @JvmStatic
    fun launchFromReminder(
        context: Context?,
        task: Task?,
        ensureConvertCallback: ((TaskOperateResult) -> Unit)?
    ) {
        // A null context or task returns without calling ensureConvertCallback.
        if (context == null) return
        if (task == null) return
        // The activity is started only when the operate result reports isConvertAlready.
        with(TaskConvertPresenter) { task.runEnsureConvert(
            context,
            null
        ) { operateResult ->
            if (operateResult.isConvertAlready) {
                val intent = createTaskIntent(context, task)
                try {
                    context.startActivity(intent)
                } catch (ex: Throwable) {
                    // A non-Activity Context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so
                    // the retry adds it to the same intent object.
                    try {
                        //如果出错了,使用一个新的界面跳转一次
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (ex1: Throwable) {
                        task.logDue(
                            "launchFromReminder with new task onFailure for ${ex1.message}"
                        )
                    }

                    // The first failure is logged even when the retry succeeds.
                    task.logDue(
                        "launchFromReminder onFailure for ${ex.message}"
                    )
                }
            }
            // Runs for every operate result, converted or not, after any launch attempt.
            ensureConvertCallback?.invoke(operateResult)
        } }
    }

    /**
     * The builder lambda runs once, and LaunchParams keeps that same builder, so context must be
     * set inside the lambda.
     */
    @JvmStatic
    fun BetterFragment<*>.launchTaskForResult(
        builderCallback: LaunchParams.LaunchParamsBuilder.() -> Unit
    ) {
        val launchParamsBuilder = LaunchParams.LaunchParamsBuilder().apply(builderCallback)
        val launchParams = LaunchParams(launchParamsBuilder)
        val task = launchParamsBuilder.task
        val ruleGuid = launchParamsBuilder.taskRuleGuid
        // A conversion check is needed when the rule guid is non-empty or the task has an
        // effective rule id; for example, a rule guid of "" with a null task launches directly.
        if ((!ruleGuid.isNullOrEmpty()) || (task != null && task.hasEffectiveRuleId)) {
            if (task == null) {
                // With no Task object, the rule is fetched by guids (null becomes "") and dueTime.
                TaskConvertPresenter.fetchTaskRule(
                    requireContext(),
                    launchParamsBuilder.taskGuid.orEmpty(),
                    ruleGuid.orEmpty(),
                    launchParamsBuilder.dueTime
                ) { operateResult ->
                    if (operateResult.isConvertAlready) {
                        startTaskActivity(this, launchParams)
                    }
                }
            } else {
                with(TaskConvertPresenter) { task.runEnsureConvert(
                    requireContext(),
                    null
                ) { operateResult ->
                    if (operateResult.isConvertAlready) {
                        // A qualified this is needed because inside with(TaskConvertPresenter) a
                        // bare this is the presenter.
                        startTaskActivity(this@launchTaskForResult, launchParams)
                    }
                } }
            }
            // Returning here means the launch happens only later, inside a callback, and only if
            // the task is converted.
            return
        }
        startTaskActivity(this, launchParams)
    }

    private fun startTaskActivity(fragment: BetterFragment<*>, launchParams: LaunchParams) {
        try {
            if (launchParams.params.needResult)
                fragment.startActivityForResult(
                    launchParams.buildIntent(),
                    launchParams.params.requestCode
                )
            else
                fragment.startActivity(launchParams.buildIntent())
        } catch (ex: Throwable) {
            // Launch failures are only logged, not passed to the caller.
            logUiError("launchTaskForResult onFailure for ${ex.message}")
        }
    }

    fun createTaskIntent(
        context: Context,
        task: Task
    ): Intent {
        val launchParams = LaunchParams(LaunchParams.LaunchParamsBuilder().apply {
            this.context = context
            this.taskGuid = task.guid
            this.taskRuleGuid = task.getEffectiveRuleId()
            this.dueTime = task.dueTime
            // Replaces the builder's default redirectFrom of 1.
            this.redirectFrom = 4
        })

        return launchParams.buildIntent()
    }

    class LaunchParams(val params: LaunchParamsBuilder) {

        /**
         * The Intent is created once from params.context; buildIntent changes and returns this
         * same instance each time.
         */
        private var intent = Intent(params.context, TaskDetailActivity::class.java)

        fun buildIntent() = intent.apply {
            this.putExtra("extra_redirect_from", params.redirectFrom)
            this.putExtra("extra_task_guid", params.taskGuid)
            this.putExtra("extra_task_rule_guid", params.taskRuleGuid)
            this.putExtra("extra_due_time", params.dueTime)
        }

        class LaunchParamsBuilder {

            var context: Context? = null

            var taskGuid: String? = null

            var taskRuleGuid: String? = null

            var dueTime: Long = 0L

            var redirectFrom: Int = 1

            /**
             * Used only to choose the conversion path; it is never put into the intent.
             */
            var task: Task? = null

            var needResult = false

            var requestCode = 0

        }
    }

}
