/*
 * Runs a keyword search for the open note off the main thread and turns the matches into a FIND
 * command for the editor bridge. doInBackground builds the parameters: the keyword, plus a reco
 * block for each attached image that has a highlighted region. onPostExecute sends them, or hands
 * null to the callback when there is no keyword or the bridge is not ready. In the Uno editor the
 * reply is also turned into an ACCENTUATE command that draws the returned boxes, and then the
 * caller's callback receives the raw reply.
 */
package com.evernote.note.composer.richtext

import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.database.type.Resource
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.CharSource
import com.evernote.ui.JSKeywordSearchInfo
import com.evernote.util.JsonBuilder
import com.evernote.util.callback.ResultCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchHighlightTask(private val composer: RichTextComposerCe,
        private val searchText: String, private val callback: ResultCallback<Any?>) : AsyncTask<Void, Void, JsonBuilder?>() {
    private lateinit var searchInfo: JSKeywordSearchInfo

    override fun doInBackground(vararg params: Void): JsonBuilder? {
        searchInfo = JSKeywordSearchInfo(composer.session.account, composer.activity.contentResolver)
        searchInfo.init(composer.session.noteGuid, searchText)
        val keyword = searchInfo.keywordString
        // An empty keyword returns null, which onPostExecute turns into callback.accept(null).
        if (!TextUtils.isEmpty(keyword)) {
            val evalParams = JsonBuilder.create()
            evalParams.put("value", keyword)
            evalParams.put("highlight", "all")

            val imageRegions = searchInfo.resourceHighlightableImages
            if (!imageRegions.isEmpty()) {
                val matchesArr = JSONArray()
                evalParams.put("resourceMatches", matchesArr)
                for (guid in imageRegions) {
                    // Images with no highlighted region, or with no attachment under that guid,
                    // are skipped.
                    val `object` = searchInfo.getHighlightedRegion(guid) ?: continue
                    val attachments = composer.attachments
                    if (attachments == null || attachments.getByGuid(guid) == null) continue

                    for (attachment in attachments.getByGuid(guid)) {
                        val resource: Resource = attachment as DraftResource
                        try {
                            val recoParams = JsonBuilder.create()
                            // The region's highlight entry is moved out of the object into
                            // reco.items, and the object with its new reco block is added to
                            // resourceMatches.
                            recoParams.put("items", `object`.remove("highlight"))
                            recoParams.put("width", resource.width)
                            recoParams.put("height", resource.height)
                            `object`.put("reco", recoParams.build())
                            matchesArr.put(`object`)
                        } catch (e: JSONException) {
                            RichTextComposerCe.LOGGER.error("Can't generate reco object", e)
                        } catch (e: Exception) {
                            RichTextComposerCe.LOGGER.error("Other exception: ", e)
                        }

                    }
                }
            }
            return evalParams
        }
        return null
    }

    override fun onPostExecute(evalParams: JsonBuilder?) {
        if (evalParams == null || !composer.isBridgeReady) {
            callback.accept(null)
            return
        }
        // Shadows the field. In the Uno case it wraps the caller's callback; otherwise it is that
        // same callback.
        val callback: ResultCallback<Any?>
        if (composer.isUnoEditor) {
            callback = ResultCallback { o ->
                val value = o as String
                try {
                    val json = JSONObject(value)

                    val params = JsonBuilder.create()
                    params.put("clearFirst", true)
                    // The reply must carry an items array and an index. If either is missing, a
                    // JSONException is logged and no boxes are drawn.
                    params.put("boxes", json.getJSONArray("items"))
                    params.put("selectedBoxIndex", json.getInt("index"))
                    val accentuate = CharSource.Command(CharSource.Action.ACCENTUATE)
                    accentuate.setParams(params)
                    composer.editorBridge.execute(accentuate, true, null)
                } catch (e: JSONException) {
                    RichTextComposerCe.LOGGER.error("Can't parse returned search results", e)
                }

                // Inside the lambda, this is the task, so this.callback is the caller's callback,
                // and it gets the reply even when parsing failed.
                this.callback.accept(value)
            }
        } else {
            callback = this.callback
        }
        val find = CharSource.Command(CharSource.Action.FIND)
        find.setParams(evalParams)
        composer.editorBridge.evaluate(find, true, callback)
    }
}
