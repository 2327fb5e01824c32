/*
 * Decides whether the rich-text composer can edit ENML markup by pull-parsing it and rejecting it
 * at the first start tag outside a fixed allow-list. Any parse failure also counts as not
 * editable. The optional parse result records which tag caused the rejection.
 */
package com.evernote.note.composer.richtext

import enml.EnmlSnippetParser
import enml.XmlParserFactory
import java.io.Reader
import java.util.Locale
import logging3.Timber as LogDispatcher
import org.xmlpull.v1.XmlPullParser

object EditableChecker {

  const val DEFAULT_FLAG = 0
  /**
   * Shared factory; each isEditable call builds its own parser from it.
   */
  private val parserFactory = XmlParserFactory()

  // Tags that the rich-text composer can edit
  private val ALLOWED_TAGS =
      hashMapOf<String, String>().apply {
        this["br"] = ""
        this["p"] = ""
        this["div"] = ""
        this["font"] = ""
        this["span"] = ""
        this["b"] = ""
        this["i"] = ""
        this["u"] = ""
        this["em"] = ""
        this["strong"] = ""
        this["a"] = ""
        this["pre"] = ""
        this["ul"] = ""
        this["ol"] = ""
        this["li"] = ""
        this["strike"] = ""
        this["sup"] = ""
        this["sub"] = ""
        this["en-todo"] = ""

        this["en-note"] = ""
        this["hr"] = ""
        this["table"] = ""
        this["tbody"] = ""
        this["tr"] = ""
        this["td"] = ""
        this["th"] = ""
        this["en-crypt"] = ""

        this["h1"] = ""
        this["h2"] = ""
        this["h3"] = ""
        this["h4"] = ""
        this["h5"] = ""
        this["h6"] = ""
        this["blockquote"] = ""
        this["colgroup"] = ""
        this["col"] = ""
        this["s"] = ""

        this["en-media"] = ""
      }


  @JvmStatic
  fun isEditable( reader: Reader,  parseStatus: EnmlSnippetParser.ParseResult?): Boolean {
    return try {
      val parser = parserFactory.newPullParser().apply { setInput(reader) }
      var eventType = parser.eventType
      while (eventType != XmlPullParser.END_DOCUMENT) {
        when (eventType) {
          XmlPullParser.START_TAG -> {
            // Lowercased first, so <DIV> and <div> are treated alike.
            val tagName = parser.name.lowercase(Locale.getDefault())
            if (!ALLOWED_TAGS.containsKey(tagName)) {
              if (LogDispatcher.isLoggable(3, null)) {
                LogDispatcher.log(3, null, null, "Not editable, tag:$tagName")
              }
              // When a ParseResult is supplied, it receives the rejected tag name and sourceType
              // 1.
              parseStatus?.run {
                this.source = tagName
                // unsupported tag
                sourceType = 1
              }
              return false
            }
          }
        }
        eventType = parser.next()
      }

      if (LogDispatcher.isLoggable(3, null)) {
        LogDispatcher.log(3, null, null, "Content is editable.")
      }
      true
    } catch ( e: Exception) {
      // Malformed XML or a reader error lands here and yields false.
      if (LogDispatcher.isLoggable(5, null)) {
        LogDispatcher.log(5, null, e, "Failed to parse ENML. Returning uneditable.")
      }
      false
    }
  }

}
