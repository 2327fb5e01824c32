/*
 * Entry point for the task prompt, with two independent jobs. showPrompt runs the eligibility
 * check on an I/O thread and hands its Boolean to PromptShowConsumer on the main thread;
 * PromptErrorConsumer logs any error. bindTaskVisibility loads home tasks the same way and lets
 * TaskListVisibilityObserver show or hide both labels.
 */
package com.obnevio.task.prompt

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.evernote.todo.constant.TaskConstant
import app.task.TaskRepository
import io.reactivex.Observable

class TaskPromptGuide private constructor() {

    fun showPrompt(activity: Activity, view: View, landView: View) {
        Observable.create(ShowTaskPromptSource.instance)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(PromptShowConsumer(activity, view, landView), PromptErrorConsumer.instance,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun bindTaskVisibility(view: TextView, landView: TextView) {
        val repository = TaskRepository()
        val observable = repository.getTasksByType(TaskConstant.QUERY_TASK_HOME_PARAM)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        // Note the argument order: the observer takes landView first.
        observable.subscribe(TaskListVisibilityObserver(landView, view))
    }

    companion object {
        val instance = TaskPromptGuide()
    }
}
