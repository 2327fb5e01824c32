/*
 * Wraps one graph command as a script the JsExecutor can run, keeping the Command it came from and
 * an id. Command maps each constant to the name that the page's EN.execCommand expects and builds
 * the call text.
 */
package com.obnevio.jalnolix.web

import androidx.annotation.Keep

import com.evernote.note.composer.richtext.ce.CeElement
import com.evernote.note.composer.richtext.ce.JsScriptCommand

import java.util.Locale

/**
 * Passes script and jsId to JsScriptCommand; GraphJavaScriptBridge.execCommand gives the same id
 * that its script reports through commandExecuted.
 */
@Keep
class GraphJavaScriptCommand constructor(val command: Command, val script: String, val jsId: Int) : JsScriptCommand(script, jsId) {

    companion object {
        // Hands out the next id from the shared element counter
        fun nextId(): Int = CeElement.counter.getAndIncrement()
    }

    enum class Command constructor(val command: String) {
        SETUP_KNOWLEDGE_GRAPH("setupKnowledgeGraph"),
        UPDATE_KNOWLEDGE_GRAPH("updateKnowledgeGraph"),
        UPDATE_KNOWLEDGE_GRAPHE_DGES("updateKnowledgeGraphEdges"),
        SETUP_BIDI_RECTIONAL_LINK("setupBiDirectionalLink"),
        UPDATE_BIDI_RECTIONAL_LINK("updateBiDirectionalLink"),
        CLEAAR_INSTRUCTION("clearInstruction"),
        ;

        /**
         * The command name is single-quoted and the value is inserted as is:
         * UPDATE_KNOWLEDGE_GRAPH with {"a":1} gives EN.execCommand('updateKnowledgeGraph',
         * {"a":1}).
         */
        fun jsExec(untypedValue: String?): String =
                if (untypedValue == null) {
                    String.format(Locale.US, "EN.%s('%s')", "execCommand", command)
                } else {
                    String.format(Locale.US, "EN.%s('%s', %s)", "execCommand", command, untypedValue)
                }
    }
}
