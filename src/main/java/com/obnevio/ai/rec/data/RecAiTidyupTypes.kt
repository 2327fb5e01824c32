/*
 * Lists three tidy-up options in fixed order and maps a parameter value back to its name string
 * resource by linear search.
 */
package com.obnevio.ai.rec.data

import com.obnevio.R

object RecAiTidyupTypes {

    val tidyupTypes = arrayListOf(
            RecAiTidyupType(R.string.rec_ai_type_summary, R.mipmap.ic_rec_ai_summary, "summarization"),
            RecAiTidyupType(R.string.rec_ai_type_todo_list, R.mipmap.ic_rec_ai_todo, "todo-list"),
            RecAiTidyupType(R.string.rec_ai_type_work_plan, R.mipmap.ic_rec_ai_work_plan, "work-plan"))


    /**
     * Null or unmatched values fall through to R.string.empty; with duplicate paramValues, the
     * first entry in list order wins.
     */
    fun findNameRes(paramValue: String?): Int {
        tidyupTypes.forEach {
            if (it.paramValue == paramValue) return it.nameRes
        }
        return R.string.empty
    }
}
