/*
 * Ignores its Boolean input and returns an observable that updates the rule cache for the
 * presenter's rule guid, passing an empty string when no rule is set.
 */
package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.batchUpdateTaskRuleCacheObservable
import io.reactivex.ObservableSource

class RuleGuidCheckFunction(private val presenter: TaskCompletePresenter): (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        return batchUpdateTaskRuleCacheObservable(*arrayOf(presenter.taskRule?.ruleGuid ?: ""), update = true)
    }
}
