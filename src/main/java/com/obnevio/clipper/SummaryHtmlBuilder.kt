/*
 * Builds the summary block HTML from a JSON description by filling placeholders in a raw-resource
 * template, then hands the result to an Rx emitter.
 */
package com.obnevio.clipper

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import html.HtmlAttributeWriter as RichTextUtils
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.clipper.bean.AbstractInfoBean
import io.reactivex.ObservableEmitter
import org.jetbrains.anko.AnkoLogger

object SummaryHtmlBuilder : AnkoLogger {

    interface SummaryCallback {

        fun onHtml(summaryHtml: String)

        fun onDone()

    }

    /**
     * Cached template text, loaded on first use and reloaded only while it is empty.
     */
    private var SUMMARY_TEMPLATE: String? = null

    @JvmStatic
    fun emitSummaryHtml(summaryInfoJsonString: String, emitter: ObservableEmitter<String>) {
        val summaryInfoBean = Gson().fromJson(summaryInfoJsonString, AbstractInfoBean::class.java)
        // A null bean, which Gson returns for empty input, ends the call without emitting
        // anything.
        if (summaryInfoBean == null) {
            return
        }
        if (TextUtils.isEmpty(SUMMARY_TEMPLATE)) {
            SUMMARY_TEMPLATE = FileUtils2.readRawResourceText(Evernote.getAppContext(), R.raw.note_abstract_enml).toString()
        }
        // Placeholders match regardless of case. The summary and character count go in as given,
        // the link is escaped, and a read time of zero or less is shown as 1.
        val summaryHtml = SUMMARY_TEMPLATE.toString()
                .replace("{note_abstract_enml_summary}", summaryInfoBean.summary, true)
                .replace("{note_abstract_enml_characterNumber}", summaryInfoBean.characterNumber, true)
                .replace("{note_abstract_enml_imageNum}", summaryInfoBean.imageNum.toString(), true)
                .replace("{note_abstract_enml_readTime}", if (summaryInfoBean.readTime > 0) summaryInfoBean.readTime.toString() else "1", true)
                .replace("{note_abstract_enml_evaluationLink}", RichTextUtils.escape(summaryInfoBean.evaluationLink), true)
        val tag = loggerTag
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, "summaryHtml\n$summaryHtml")
        }
        if (TextUtils.isEmpty(summaryHtml)) {
            emitter.onError(Throwable("summaryHtml is null"))
            emitter.onComplete()
        } else {
            // This path emits one value and does not complete the stream.
            emitter.onNext(summaryHtml)
        }
    }
}
