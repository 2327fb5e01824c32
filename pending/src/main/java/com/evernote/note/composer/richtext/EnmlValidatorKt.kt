/*
 * Decides whether ENML markup can be opened in the rich-text editor by pull-parsing it and
 * checking each start tag against a fixed allow-list. The first tag outside the list stops the
 * scan, is written to the optional result with code 1, and makes the answer false. A parse error
 * also gives false.
 */
package com.evernote.note.composer.richtext

import logging3.Timber as b
import com.evernote.xml.PullParserFactory
import com.evernote.xml.StreamTextReader
import org.xmlpull.v1.XmlPullParser
import java.io.Reader
import java.util.HashMap

private val factory = PullParserFactory()

/**
 * Used as a set: only the keys matter, and they are lowercase because tags are lowercased before
 * lookup.
 */
private val allowedTags: HashMap<String, String> = HashMap<String, String>().apply {
    put("br", "")
    put("p", "")
    put("div", "")
    put("font", "")
    put("span", "")
    put("b", "")
    put("i", "")
    put("u", "")
    put("em", "")
    put("strong", "")
    put("a", "")
    put("pre", "")
    put("ul", "")
    put("ol", "")
    put("li", "")
    put("strike", "")
    put("sup", "")
    put("sub", "")
    put("en-todo", "")
    put("en-note", "")
    put("hr", "")
    put("table", "")
    put("tbody", "")
    put("tr", "")
    put("td", "")
    put("th", "")
    put("en-crypt", "")
    put("h1", "")
    put("h2", "")
    put("h3", "")
    put("h4", "")
    put("h5", "")
    put("h6", "")
    put("blockquote", "")
    put("colgroup", "")
    put("col", "")
    put("s", "")
    put("en-media", "")
}

fun isEditable(streamReader: Reader, result: StreamTextReader.Result?): Boolean {

    try {
        val pullParser = factory.newPullParser()

        pullParser.setInput(streamReader)
        var eventType = pullParser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only element names are checked; attributes and text are never examined.
            if (eventType == XmlPullParser.START_TAG) {
                val tagname: String = pullParser.name
                val lowercaseTag = tagname.toLowerCase()
                // Example: in <en-note><DIV/><img/></en-note>, DIV passes as div, but img is not
                // listed, so tagName becomes "img" and false is returned.
                if (!allowedTags.containsKey(lowercaseTag)) {
                    if (b.isLoggable(3, null)) {
                        b.log(3, null, null, "Not editable, tag:$lowercaseTag")
                    }
                    result?.apply {
                        tagName = lowercaseTag
                        code = 1
                    }
                    return false
                }
            }
            eventType = pullParser.next()
        }
        if (b.isLoggable(3, null)) {
            b.log(3, null, null, "Content is editable.")
        }
        return true

    } catch (ex: Exception) {
        if (b.isLoggable(5, null)) {
            b.log(5, null, ex, "Failed to parse ENML. Returning uneditable.")
        }
        return false
    }
}
