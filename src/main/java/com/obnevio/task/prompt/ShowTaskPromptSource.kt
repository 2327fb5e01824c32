/*
 * Decides whether to show the task prompt and emits the answer as one Boolean. Three checks must
 * all pass: the shown flag is still false, the account was created within the last day, and a
 * stored preference flag is on. If they pass, the answer comes from the task count; if not, false
 * is emitted and the stream completes at once.
 */
package com.obnevio.task.prompt

import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.util.AccountUtils
import com.tencent.android.tpush.service.util.SharePrefsUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit

internal class ShowTaskPromptSource
private constructor() : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val context = Evernote.getAppContext()
        val value = AppPrefs.SHOW_TASK_PROMPT.value
        val creationTime = AccountUtils.accountManager().account.info().accountCreatedDate
        // Example: an account created 20 hours ago gives 72,000,000 ms, which is within
        // 86,400,000, so the check passes; exactly 24 hours also passes.
        val isNewRegister = System.currentTimeMillis() - creationTime <= TimeUnit.DAYS.toMillis(1)
        val isInClearFeatureTest = SharePrefsUtil.getBoolean(context, "sp_home_main_tab_create_note_show_prompt", false)
        if (value.not() && isNewRegister && isInClearFeatureTest) {
            // Inner stream: a count error becomes 0 through the mapper. TasksCountConsumer then
            // emits true only when the count is above zero, and it completes this outer emitter.
            Observable.create(TaskCountSource.instance)
                    .onErrorReturn(TaskCountErrorMapper.instance)
                    .subscribe(TasksCountConsumer(emitter), TasksCountErrorConsumer(emitter),
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer())
        } else {
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

    companion object {

        val instance = ShowTaskPromptSource()
    }
}
