package com.evernote.android.edam.note.repair

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer
import java.io.File
import java.io.StringWriter

/**
 * Checks an ENML file against the rules of the ENML DTD that matter for a note to sync: well-formed
 * XML under a single en-note root, none of the elements ENML prohibits, and no prohibited
 * attributes (id, class, event handlers and the like). With repair, the prohibited elements
 * (with everything inside them) and attributes are dropped and the file is rewritten.
 */
object EnmlValidator {

    enum class Result {
        /** The file follows the rules. */
        VALID,
        /** The file broke the rules and was rewritten without the prohibited parts. */
        REPAIRED,
        /** The file breaks the rules (and was not repaired). */
        INVALID,
        /** The file is missing, unreadable or not well-formed XML. */
        MALFORMED
    }

    private val PROHIBITED_ELEMENTS = setOf(
        "applet", "base", "basefont", "bgsound", "blink", "body", "button", "dir", "embed",
        "fieldset", "form", "frame", "frameset", "head", "html", "iframe", "ilayer", "input",
        "isindex", "label", "layer", "legend", "link", "marquee", "menu", "meta", "noframes",
        "noscript", "object", "optgroup", "option", "param", "plaintext", "script", "select",
        "style", "textarea", "xml"
    )

    private val PROHIBITED_ATTRIBUTES = setOf("id", "class", "accesskey", "data", "dynsrc", "tabindex")

    /** HTML entities ENML takes from XHTML that notes commonly carry. */
    private val ENTITIES = mapOf(
        "nbsp" to "\u00a0", "copy" to "\u00a9", "reg" to "\u00ae", "trade" to "\u2122",
        "mdash" to "\u2014", "ndash" to "\u2013", "hellip" to "\u2026", "laquo" to "\u00ab",
        "raquo" to "\u00bb", "ldquo" to "\u201c", "rdquo" to "\u201d", "lsquo" to "\u2018",
        "rsquo" to "\u2019", "middot" to "\u00b7", "bull" to "\u2022", "times" to "\u00d7",
        "divide" to "\u00f7", "euro" to "\u20ac", "yen" to "\u00a5", "pound" to "\u00a3",
        "cent" to "\u00a2", "deg" to "\u00b0", "para" to "\u00b6", "sect" to "\u00a7"
    )

    private fun isProhibitedAttribute(name: String): Boolean {
        val lower = name.lowercase()
        return lower in PROHIBITED_ATTRIBUTES || lower.startsWith("on")
    }

    @JvmStatic
    fun validate(file: File, repair: Boolean): Result {
        val content = try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            return Result.MALFORMED
        }
        val parser = Xml.newPullParser()
        val output = StringWriter()
        val serializer: XmlSerializer = Xml.newSerializer()
        var violations = 0
        try {
            parser.setInput(content.reader())
            ENTITIES.forEach { (name, text) -> parser.defineEntityReplacementText(name, text) }
            serializer.setOutput(output)
            // Depth inside a dropped element; everything there is left out of the repaired copy.
            var skipDepth = 0
            var rootSeen = false
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_DOCUMENT -> serializer.startDocument("UTF-8", null)
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        if (parser.depth == 1) {
                            if (rootSeen || name != "en-note") return Result.MALFORMED
                            rootSeen = true
                        }
                        if (skipDepth > 0 || name.lowercase() in PROHIBITED_ELEMENTS) {
                            if (skipDepth == 0) violations++
                            skipDepth++
                        } else {
                            serializer.startTag(null, name)
                            for (i in 0 until parser.attributeCount) {
                                val attribute = parser.getAttributeName(i)
                                if (isProhibitedAttribute(attribute)) {
                                    violations++
                                } else {
                                    serializer.attribute(null, attribute, parser.getAttributeValue(i))
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (skipDepth > 0) skipDepth-- else serializer.endTag(null, parser.name)
                    }
                    XmlPullParser.TEXT -> if (skipDepth == 0) serializer.text(parser.text)
                }
                event = parser.next()
            }
            if (!rootSeen) return Result.MALFORMED
            serializer.endDocument()
        } catch (e: Exception) {
            return Result.MALFORMED
        }
        if (violations == 0) return Result.VALID
        if (!repair) return Result.INVALID
        // The DOCTYPE line is kept, so the rewritten file still names the ENML DTD.
        val docType = Regex("<!DOCTYPE[^>]*>").find(content)?.value
        val body = output.toString().replaceFirst(Regex("^<\\?xml[^>]*\\?>"), "")
        val repaired = buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            if (docType != null) append(docType)
            append(body)
        }
        return try {
            file.writeText(repaired, Charsets.UTF_8)
            Result.REPAIRED
        } catch (e: Exception) {
            Result.INVALID
        }
    }
}
