package com.obnevio.task.prompt

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.util.Global
import com.tencent.android.tpush.service.util.SharePrefsUtil
import r.a.u_2
import r.a.v_2
import r.a.w_2
import java.util.concurrent.TimeUnit

internal class ShowTaskPromptSource
private constructor() : w_2<Boolean> {

    // Emits one Boolean, then completes. It is true only if the prompt was not shown before, the
    // account is at most a day old, the stored flag is set, and the task count is above zero.
    override fun subscribe(emitter: v_2<Boolean>) {
        val context = Evernote.getAppContext()
        val value = Pref.SHOW_TASK_PROMPT.value
        val creationTime = Global.accountManager().account.info().creationTime
        // Account age in milliseconds, e.g. created 23 hours ago gives 82,800,000 ≤ 86,400,000, so
        // it counts as new.
        val isNewRegister = System.currentTimeMillis() - creationTime <= TimeUnit.DAYS.toMillis(1)
        val isInClearFeatureTest = SharePrefsUtil.getBoolean(context, "sp_home_main_tab_create_note_show_prompt", false)
        if (value.not() && isNewRegister && isInClearFeatureTest) {
            // TaskCountErrorMapper turns a failed count into 0, which TasksCountConsumer reports
            // as false.
            u_2.t(TaskCountSource.instance)
                    .o0(TaskCountErrorMapper.instance)
                    .A0(TasksCountConsumer(emitter), TasksCountErrorConsumer(emitter),
                            r.a.l0.b.a.c,
                            r.a.l0.b.a.e())
        } else {
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

    companion object {

        val instance = ShowTaskPromptSource()
    }
}
