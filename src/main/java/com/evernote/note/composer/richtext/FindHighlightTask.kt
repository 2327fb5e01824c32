/*
 * Builds keyword-highlight data for the composer's find feature on a background thread, then sends
 * it to the editor's JavaScript bridge as a FIND command. doInBackground gathers the keyword
 * string and per-image highlight regions into an AttributeMap. onPostExecute runs the command. For
 * Uno notes an inner callback also fetches image rectangles before handing the result on to the
 * caller's callback.
 */
package com.evernote.note.composer.richtext

import android.os.AsyncTask
import android.text.TextUtils
import android.webkit.ValueCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.ui.JSKeywordSearchInfo
import com.evernote.util.AttributeMap
import androidx.core.util.Consumer
import org.json.JSONArray
import org.json.JSONException

internal class FindHighlightTask(private val composer: RichTextComposerCe,
                                 private val text: String,
                                 private val callback: Consumer<String?>) : AsyncTask<Void, Void, AttributeMap?>() {

  /**
   * Set in doInBackground; it must not be read before that.
   */
  private lateinit var searchInfo: JSKeywordSearchInfo

  override fun doInBackground(vararg voids: Void): AttributeMap? {
    searchInfo = JSKeywordSearchInfo(composer.fragment.account,
                                     composer.activity.contentResolver).apply { init(composer.fragment.getNoteGuid(), text) }
    val keywordString = searchInfo.keywordString
    // No keyword string means nothing to find, so null is returned and the callback later receives
    // null.
    if (!TextUtils.isEmpty(keywordString)) {
      val retMap = AttributeMap.create()
      retMap["value"] = keywordString
      retMap["highlight"] = "all"
      val resourcesGuids = searchInfo.resourceHighlightableImages
      if (resourcesGuids.isNotEmpty()) {
        val resourceHighlightObjsArr = JSONArray()
        retMap["resourceMatches"] = resourceHighlightObjsArr
        for (guid in resourcesGuids) {
          val resourceHighlightObj = searchInfo.getHighlightedRegion(guid)
          if (resourceHighlightObj != null) {
            // For each attachment in the resource's group, the highlight object gains a reco map
            // with that resource's width and height and is added to resourceMatches.
            composer.attachments?.getGroup(guid)?.forEach {
              val resource = it as DraftResource
              try {
                val recoMap = AttributeMap.create()
                // remove takes the highlight array out of the object, so it appears under
                // reco.items instead of at the top level.
                recoMap["items"] = resourceHighlightObj.remove("highlight")
                recoMap["width"] = resource.mWidth
                recoMap["height"] = resource.mHeight
                resourceHighlightObj.put("reco", recoMap.build())
                resourceHighlightObjsArr.put(resourceHighlightObj)
              } catch (e: JSONException) {
                RichTextComposerCe.logger.error( "Can't generate reco object", e)
              } catch (e: Exception) {
                RichTextComposerCe.logger.error( "Other exception: ", e)
              }
            }
          }
        }
      }
      return retMap
    }
    return null
  }

  override fun onPostExecute(retMap: AttributeMap?) {
    // A missing map or an unavailable bridge still completes the callback, with null.
    if (retMap == null || !composer.isBridgeAvailable()) {
      callback.accept(null)
    } else {
      // Only Uno notes route through ImageRectCallback; others pass the FIND result straight to
      // the caller.
      val nextCallback = (if (composer.isUnoNote()) ImageRectCallback(retMap) else callback)
      composer.bridge!!.queryCommandValue(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.FIND).setData(retMap), true, nextCallback)
    }
  }

  private inner class ImageRectCallback(private val attributes: AttributeMap) : Consumer<String?> {
    override fun accept(retVal: String?) {
      if (retVal == null) {
        callback.accept(null)
      } else {
        // get image rects for the search results
        composer.webView!!.evaluateJavascript(
            """javascript:(function getImageRects() {
  var result = {};
  var imgs = document.getElementsByTagName('img');
  for (var i = 0; i < imgs.length; ++i) {
    var img = imgs[i];
    var src = img.getAttribute('src');
    if (!src)
      continue;
    const imageBound = img.getBoundingClientRect();
    const rect = {
        left: imageBound.left + window.scrollX,
        top: imageBound.top + window.scrollY,
        right: imageBound.right,
        bottom: imageBound.bottom,
     };
    result[src] = rect;
  }
  return result;
})()""",
            ValueCallback<String?>{ rects ->
              RichTextComposerCe.showSearchResults(
                composer, retVal, attributes, rects)
            })
        // Called right after starting the script, so the caller can receive the result before
        // showSearchResults runs.
        callback.accept(retVal)
      }
    }
  }
}
