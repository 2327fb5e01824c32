/*
 * Handles the HTTP response of a note summary request and reports the result to a SummaryCallback.
 * A response with HTTP 200 and a commonResponse code of 200 starts an Rx chain: TaskEmitter is
 * given the summaryInfo text, each emitted item goes to NoteEnmlFetcher with the note guid, and a
 * true result calls onDone. Every other outcome, whether an HTTP failure, bad JSON or a non-200
 * code, is reported as text through onHtml.
 */
package com.obnevio.clipper

import android.text.TextUtils
import android.util.Log
import app.net.callback.ResponseHandler as Callback
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

internal class  SummaryResponseHandler(
    private val mCallback: SummaryHtmlBuilder.SummaryCallback?, noteGuid: String?
) : Callback() {

    private val mNoteGuid: String?

    init {
        mNoteGuid = noteGuid
    }

    // {"commonResponse":{"code":200,"msg":"..."}, "summaryInfo":"..."}
    override fun onSuccess(responseCode: Int, responseText: String?) {
        // Both a non-empty body and code 200 are needed; a 500, for example, is reported as
        // http_error_500 after the prefix.
        if (!TextUtils.isEmpty(responseText) && responseCode == 200) {
            try {
                // 解析对应内容
                val obj = JSONObject(responseText)
                val responseObj = obj.optJSONObject("commonResponse")
                if (responseObj != null) {
                    val callback = mCallback
                    val noteGuid = mNoteGuid
                    // A missing or non-200 code falls through to msg, and without msg to the text
                    // unknown.
                    if (responseObj.has("code") && responseObj.optInt("code") == 200) {
                        val summary = obj.optString("summaryInfo")
                        Observable.create<String>(TaskEmitter<String>(summary, 0))
                            .flatMap {
                                // A null note guid is passed on as an empty string.
                                Observable.create<Boolean>(NoteEnmlFetcher(noteGuid.orEmpty(), it))
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                val tag = SummaryHtmlBuilder.loggerTag
                                if (Log.isLoggable(tag, Log.INFO)) {
                                    Log.i(tag, it.toString())
                                }
                                // A false result is logged but calls no callback.
                                if (it) {
                                    callback?.onDone()
                                }
                            }
                            .doOnError {
                                callback?.onHtml(it.toString())
                            }
                            .subscribe({}, {})
                    } else if (responseObj.has("msg")) {
                        callback?.onHtml(responseObj.opt("msg").toString())
                    } else {
                        callback?.onHtml("unknown")
                    }
                } else {
                    mCallback?.onHtml("{note_abstract_generator_}json_parser_")
                }
            } catch (e: Exception) {
                mCallback?.onHtml("{note_abstract_generator_}json_parser_$e")
            }
        } else {
            mCallback?.onHtml("{note_abstract_generator_}http_error_$responseCode")
        }
    }

    override fun onFailure(responseCode: Int, responseText: String?) {
        // Code and text are joined with no separator, so 404 with text x gives http_error_404x,
        // and a null text appends null.
        mCallback?.onHtml("{note_abstract_generator_}http_error_$responseCode$responseText")
    }
}
