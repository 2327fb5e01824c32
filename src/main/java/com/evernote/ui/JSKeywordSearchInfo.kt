package com.evernote.ui

import android.content.ContentResolver
import android.net.Uri
import android.util.Xml
import com.evernote.client.Account2
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.util.Locale

/**
 * The words of a search to mark in a note that the search found: init takes the note (guid, or a
 * provider uri holding it) and the search text. The plain words and quoted phrases of the text are
 * the keywords (operators such as tag: or notebook: and excluded -words are not; intitle: counts
 * with its value; a trailing * is dropped). The note's images are searched in their recognition
 * data (the <hash>.recodata files next to their data): an image whose recognized text holds a
 * keyword is highlightable, with the rectangles of the matching recognized items as its region.
 */
class JSKeywordSearchInfo(private val account: Account2, private val resolver: ContentResolver) {

    private val keywords = ArrayList<String>()
    private val regions = LinkedHashMap<String, JSONObject>()

    /** The keywords joined by spaces, as the editor's find command takes them; null when there are none. */
    val keywordString: String?
        get() = if (keywords.isEmpty()) null else keywords.joinToString(" ")

    /** The hashes (hex) of the note's images with a recognized keyword, in the note's resource order. */
    val resourceHighlightableImages: List<String>
        get() = ArrayList(regions.keys)

    /** The note given by a provider uri: its guid is the uri's path segment that has the form of a guid. */
    fun init(noteUri: Uri?, query: String?) {
        val guid = noteUri?.pathSegments?.firstOrNull { GUID.matches(it) }
        init(guid, query)
    }

    fun init(noteGuid: String?, query: String?) {
        keywords.clear()
        regions.clear()
        keywords.addAll(parseKeywords(query))
        if (noteGuid.isNullOrEmpty() || keywords.isEmpty()) {
            return
        }
        for ((hash, linked) in imageHashes(noteGuid)) {
            val recoFile = File(account.fileHelper.getNoteDirPath(noteGuid, linked, false), "$hash.recodata")
            if (!recoFile.isFile) {
                continue
            }
            val rects = try {
                matchingItems(recoFile)
            } catch (e: Exception) {
                continue
            }
            if (rects.length() > 0) {
                regions[hash] = JSONObject().put("hash", hash).put("highlight", rects)
            }
        }
    }

    /** The keywords as a JSON array of strings, for the note view's highlight(); null when there are none. */
    fun getHighlightableKeywords(): String? = if (keywords.isEmpty()) null else JSONArray(keywords).toString()

    /**
     * The region of the image with [hash]: {"hash", "highlight": [{x, y, w, h}, ...]} in the image's
     * recognition coordinates, a fresh copy on each call; null when the image holds no keyword.
     */
    fun getHighlightedRegion(hash: String): JSONObject? = regions[hash]?.let { JSONObject(it.toString()) }

    private fun imageHashes(noteGuid: String): List<Pair<String, Boolean>> {
        val result = ArrayList<Pair<String, Boolean>>()
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT lower(hex(hash)), 0 FROM resources WHERE note_guid=? AND mime LIKE 'image/%'" +
                " UNION ALL SELECT lower(hex(hash)), 1 FROM linked_resources WHERE note_guid=? AND mime LIKE 'image/%'",
            arrayOf(noteGuid, noteGuid)
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0) to (cursor.getInt(1) == 1))
            }
        }
        return result
    }

    /** The rectangles of the recognized items (<item x y w h> with <t> alternatives) whose text holds a keyword. */
    private fun matchingItems(recoFile: File): JSONArray {
        val rects = JSONArray()
        val lowered = keywords.map { it.lowercase(Locale.ROOT) }
        resolver.openInputStream(Uri.fromFile(recoFile))?.use { input ->
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)
            var item: JSONObject? = null
            var matched = false
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "item") {
                    item = JSONObject()
                    for (name in arrayOf("x", "y", "w", "h")) {
                        item.put(name, parser.getAttributeValue(null, name)?.toIntOrNull() ?: 0)
                    }
                    matched = false
                } else if (event == XmlPullParser.START_TAG && parser.name == "t" && item != null && !matched) {
                    val text = parser.nextText().lowercase(Locale.ROOT)
                    matched = lowered.any { text.contains(it) }
                } else if (event == XmlPullParser.END_TAG && parser.name == "item") {
                    if (matched && item != null) {
                        rects.put(item)
                    }
                    item = null
                }
                event = parser.next()
            }
        }
        return rects
    }

    companion object {
        private val GUID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
        private val OPERATOR = Regex("^-?[a-zA-Z]+:.*")

        /** Plain words and "quoted phrases" of a search; intitle:x gives x; other operators and -words are left out. */
        @JvmStatic
        fun parseKeywords(query: String?): List<String> {
            if (query.isNullOrBlank()) {
                return emptyList()
            }
            val result = ArrayList<String>()
            Regex("(-?[a-zA-Z]+:)?\"([^\"]*)\"|(\\S+)").findAll(query).forEach { match ->
                val prefix = match.groups[1]?.value
                val phrase = match.groups[2]?.value
                var word = phrase ?: match.groups[3]?.value ?: return@forEach
                if (prefix != null) {
                    if (!prefix.equals("intitle:", ignoreCase = true)) return@forEach
                } else if (phrase == null) {
                    if (word.startsWith("-")) return@forEach
                    if (OPERATOR.matches(word)) {
                        if (!word.startsWith("intitle:", ignoreCase = true)) return@forEach
                        word = word.substring("intitle:".length)
                    }
                }
                word = word.trimEnd('*').trim()
                if (word.isNotEmpty() && word !in result) {
                    result.add(word)
                }
            }
            return result
        }
    }
}
