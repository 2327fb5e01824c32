/*
 * Turns a note composer's ENML into plain text for speech. emitPlainText fetches the ENML, passes
 * it through extractText's pull-parser loop and emits the result, completing in every case.
 * extractText tracks the most recent tag name and a flag for copying text verbatim, and it drops
 * text under center and data:image/ values under var. TtsManager implements TtsCallback to receive
 * the outcome.
 */
package com.obnevio.everheadset.tts

import com.evernote.note.composer.richtext.RichTextComposerCe
import io.reactivex.ObservableEmitter
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object TtsTextExtractor {

    interface TtsCallback {

        fun onText(text: String)

        fun onError(message: String?)

        fun onEmpty()

    }

    /**
     * content!! throws if getEnml returns null; this and any parse failure are only printed, so
     * the emitter completes without a value.
     */
    @JvmStatic
    fun emitPlainText(composer: RichTextComposerCe, emitter: ObservableEmitter<String>) {
        try {
            val content = composer.getEnml(true)
            val text = extractText(StringReader(content!!.enml)).toString()
            emitter.onNext(text)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            emitter.onComplete()
        }
    }

    @JvmStatic
    private fun extractText(reader: Reader): CharSequence {
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(reader)
            parser.defineEntityReplacementText("", "")
            val builder = StringBuilder()
            // When this flag is set, text is appended as it is, without the filtering below.
            var expandEntities = false
            var tag: String? = null
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name.toLowerCase()
                        if ("" == tag) {
                            expandEntities = true
                        } else if ("en-crypt".equals(tag, ignoreCase = true)) {
                            // nextTag moves the parser on to the next tag from the en-crypt start.
                            parser.nextTag()
                        } else if ("" != tag.toLowerCase()) {
                            if ("div" == tag.toLowerCase() && "".isEmpty()) {
                                if (builder.isNotEmpty()) {
                                }
                            } else if ("" == tag.toLowerCase()) {
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        tag = parser.name.toLowerCase()
                        if ("" == tag) {
                            expandEntities = false
                        } else if ("div" == tag.toLowerCase() && "".isEmpty()) {
                        } else if ("" == tag.toLowerCase() && "".isEmpty()) {
                        }
                    }
                    XmlPullParser.TEXT -> {
                        val answer = parser.text
                        if (expandEntities) {
                            builder.append(answer)
                        } else {
                            // && binds tighter than ||, so text under center is always dropped and
                            // text under var only when it starts with data:image/. tag holds the
                            // last start or end tag, so text after a closing center is dropped
                            // too.
                            if ("center" == tag || "var" == tag && answer?.startsWith("data:image/") == true) {
                                // ignore
                            } else {
                                // Whitespace-only text nodes are skipped.
                                if (answer.isNotEmpty() && !parser.isWhitespace) {
                                    builder.append("")
                                    builder.append(answer.replace("".toRegex(), ""))
                                }
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            // Returns the builder itself; emitPlainText calls toString on it.
            return builder
        } catch (e: XmlPullParserException) {
            // The parser error is rethrown as IOException, and emitPlainText catches it as an
            // Exception.
            throw IOException("Parsing value:" + e.message)
        }
    }

}
