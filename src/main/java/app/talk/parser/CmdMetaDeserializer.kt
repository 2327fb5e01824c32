/*
 * Turns a JSON command-metadata object into the concrete CmdMeta subclass named by its string
 * field cmdType. Gson calls deserialize with the element and its context. The method reads only
 * that one field to pick a class. It then hands the whole unchanged object back to the context, so
 * all other fields, cmdType included, are bound by Gson's normal handling of the chosen class.
 */
package app.talk.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.obnevio.ai.talk.session.AnswerByGrantNoteMeta
import com.obnevio.ai.talk.session.ClipUrlContentMeta
import com.obnevio.ai.talk.session.CmdMeta
import com.obnevio.ai.talk.session.CreateNewSessionMeta
import com.obnevio.ai.talk.session.FindNotesByUrlContentMeta
import com.obnevio.ai.talk.session.GenDailyReportMeta
import com.obnevio.ai.talk.session.GenDailyReportSegmentMeta
import com.obnevio.ai.talk.session.GenDairyMeta
import com.obnevio.ai.talk.session.GenDairySegmentMeta
import com.obnevio.ai.talk.session.GenOutlineMeta
import com.obnevio.ai.talk.session.GenTodoListMeta
import com.obnevio.ai.talk.session.GenWeeklyReportMeta
import com.obnevio.ai.talk.session.GrantNotebooksMeta
import com.obnevio.ai.talk.session.ModifyTodayDairyGenTimeMeta
import com.obnevio.ai.talk.session.PrepareToGenWeeklyReportMeta
import com.obnevio.ai.talk.session.ProgressMeta
import com.obnevio.ai.talk.session.QueryAnalyzeProgressMeta
import com.obnevio.ai.talk.session.SearchByVectorMeta
import com.obnevio.ai.talk.session.SearchMoreMeta
import com.obnevio.ai.talk.session.SummarizeUrlContentMeta
import com.obnevio.ai.talk.session.SummaryMeta
import com.obnevio.ai.talk.session.SummaryMoreMeta
import java.lang.reflect.Type

/**
 * 用于反序列化CmdMeta
 */
class CmdMetaDeserializer : JsonDeserializer<CmdMeta>{

    /**
     * Returns null for an unrecognised cmdType instead of throwing, so callers can receive a null
     * CmdMeta and must handle it. A null json fails at once with NullPointerException, while a
     * null context fails only once a known cmdType reaches its branch.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CmdMeta? {
        // The field must be present and a JSON primitive. A missing cmdType makes get return null
        // and asString throw NullPointerException, an explicit JSON null throws
        // UnsupportedOperationException, and a non-object element throws IllegalStateException
        // from asJsonObject.
        val cmdType = json!!.asJsonObject.get("cmdType").asString
        // Names match exactly and case-sensitively: {"cmdType":"SUMMARY",...} becomes SummaryMeta,
        // while "summary" falls to null. Delegation works because each branch asks for a concrete
        // class; if that class were itself mapped to this deserializer, the context would call
        // back into it without end.
        return when(cmdType) {
            "CREATE_NEW_SESSION" -> context!!.deserialize<CreateNewSessionMeta>(json, CreateNewSessionMeta::class.java)
            "GEN_DAIRY" -> context!!.deserialize<GenDairyMeta>(json, GenDairyMeta::class.java)
            "GEN_DAIRY_SEGMENT" -> context!!.deserialize<GenDairySegmentMeta>(json, GenDairySegmentMeta::class.java)
            "GEN_DAILY_REPORT" -> context!!.deserialize<GenDailyReportMeta>(json, GenDailyReportMeta::class.java)
            "GEN_DAILY_REPORT_SEGMENT" -> context!!.deserialize<GenDailyReportSegmentMeta>(json, GenDailyReportSegmentMeta::class.java)
            "GRANT_NOTEBOOKS" -> context!!.deserialize<GrantNotebooksMeta>(json, GrantNotebooksMeta::class.java)
            "SUMMARIZE_URL_CONTENT" -> context!!.deserialize<SummarizeUrlContentMeta>(json, SummarizeUrlContentMeta::class.java)
            "SUMMARY" -> context!!.deserialize<SummaryMeta>(json, SummaryMeta::class.java)
            "SUMMARY_MORE" -> context!!.deserialize<SummaryMoreMeta>(json, SummaryMoreMeta::class.java)
            "GEN_TODO_LIST" -> context!!.deserialize<GenTodoListMeta>(json, GenTodoListMeta::class.java)
            "ANSWER_BY_GRANT_NOTE" -> context!!.deserialize<AnswerByGrantNoteMeta>(json, AnswerByGrantNoteMeta::class.java)
            "GEN_WEEKLY_REPORT" -> context!!.deserialize<GenWeeklyReportMeta>(json, GenWeeklyReportMeta::class.java)
            "PROGRESS" -> context!!.deserialize<ProgressMeta>(json, ProgressMeta::class.java)
            "QUERY_ANALYZE_PROGRESS" -> context!!.deserialize<QueryAnalyzeProgressMeta>(json, QueryAnalyzeProgressMeta::class.java)
            "GEN_OUTLINE" -> context!!.deserialize<GenOutlineMeta>(json, GenOutlineMeta::class.java)
            "PREPARE_TO_GEN_WEEKLY_REPORT" -> context!!.deserialize<PrepareToGenWeeklyReportMeta>(json, PrepareToGenWeeklyReportMeta::class.java)
            "CLIP_URL_CONTENT" -> context!!.deserialize<ClipUrlContentMeta>(json, ClipUrlContentMeta::class.java)
            "SEARCH_BY_VECTOR" -> context!!.deserialize<SearchByVectorMeta>(json, SearchByVectorMeta::class.java)
            "SEARCH_MORE" -> context!!.deserialize<SearchMoreMeta>(json, SearchMoreMeta::class.java)
            "FIND_NOTES_BY_URL_CONTENT" -> context!!.deserialize<FindNotesByUrlContentMeta>(json, FindNotesByUrlContentMeta::class.java)
            "MODIFY_TODAY_DAIRY_GEN_TIME" -> context!!.deserialize<ModifyTodayDairyGenTimeMeta>(json, ModifyTodayDairyGenTimeMeta::class.java)
            else -> null
        }
    }
}
