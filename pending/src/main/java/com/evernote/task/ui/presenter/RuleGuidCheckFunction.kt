package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCacheObservable
import fs.w_2

class RuleGuidCheckFunction(private val presenter: TaskCompletePresenter): (Boolean) -> w_2<out Boolean> {
    override fun invoke(it: Boolean): w_2<out Boolean> {
        // The Boolean input is ignored; a null rule passes a single empty guid.
        return batchUpdateTaskRuleCacheObservable(arrayOf(presenter.taskRule?.ruleGuid ?: ""), true)
    }
}
