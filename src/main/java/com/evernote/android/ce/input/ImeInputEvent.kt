/*
 * Records one input-method call as a mutable, poolable value: an int type code plus whichever
 * arguments that call carries. Instances come from obtain, which reuses a pooled event when one is
 * free and otherwise allocates, and go back to the pool through recycleAll. Because pooled objects
 * are reused, a reference kept after recycling may later show another call's arguments. equals and
 * hashCode cover all ten fields, and toString prints the type by name.
 */
package com.evernote.android.ce.input

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

/**
 * The fields are var so obtain can overwrite a pooled instance; changing one after the event is
 * stored in a hashed collection changes its hash.
 */
class ImeInputEvent(
    var type: Int,

    var first: Int = 0,

    var second: Int = 0,

    var text: CharSequence? = null,

    var completionInfo: CompletionInfo? = null,

    var action: String? = null,

    var keyEvent: KeyEvent? = null,

    var correctionInfo: CorrectionInfo? = null,

    var inputContentInfo: Any? = null,

    var data: Bundle? = null
) {

    companion object {

        // Names of the InputConnection calls that codes 1..17 replay (see CommandInputConnection).
        private val typeNames = arrayOf(
            "BEGIN_BATCH_EDIT", "END_BATCH_EDIT", "SET_SELECTION", "DELETE_SURROUNDING_TEXT",
            "FINISH_COMPOSING_TEXT", "COMMIT_TEXT", "COMMIT_COMPLETION", "SET_COMPOSING_REGION",
            "REQUEST_CURSOR_UPDATES", "DELETE_SURROUNDING_TEXT_IN_CODE_POINTS", "SET_COMPOSING_TEXT",
            "CLEAR_META_KEY_STATES", "PERFORM_PRIVATE_COMMAND", "SEND_KEY_EVENT", "COMMIT_CORRECTION",
            "COMMIT_CONTENT", "PERFORM_EDITOR_ACTION")

        /**
         * Codes are 1-based: type 3 gives index 2, "SET_SELECTION"; type 0 or 18 falls outside the
         * array and prints "null".
         */
        private fun typeName(type: Int): String = typeNames.getOrNull(type - 1) ?: "null"

        fun obtain(
            type: Int,

            first: Int = 0,

            second: Int = 0,

            text: CharSequence? = null,

            completionInfo: CompletionInfo? = null,

            action: String? = null,

            keyEvent: KeyEvent? = null,

            correctionInfo: CorrectionInfo? = null,

            inputContentInfo: Any? = null,

            data: Bundle? = null): ImeInputEvent {
            // Every field is reassigned, even to the 0 or null defaults, so nothing from the
            // instance's earlier use survives.
            return pool.acquire()?.apply {
                this.type = type
                this.first = first
                this.second = second
                this.text = text
                this.completionInfo = completionInfo
                this.action = action
                this.keyEvent = keyEvent
                this.correctionInfo = correctionInfo
                this.inputContentInfo = inputContentInfo
                this.data = data
            } ?: ImeInputEvent(
                type,
                first,
                second,
                text,
                completionInfo,
                action,
                keyEvent,
                correctionInfo,
                inputContentInfo,
                data)
        }
    }

    /**
     * Compares all ten fields with ==, so text matches only when the two CharSequence objects are
     * equal by their own equals; a String never equals a non-String holding the same characters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ImeInputEvent) {
            return false
        }

        if (type != other.type) {
            return false
        }

        if (first != other.first) {
            return false
        }

        if (second != other.second) {
            return false
        }

        if (text != other.text) {
            return false
        }

        if (completionInfo != other.completionInfo) {
            return false
        }

        if (action != other.action) {
            return false
        }

        if (keyEvent != other.keyEvent) {
            return false
        }

        if (correctionInfo != other.correctionInfo) {
            return false
        }

        if (inputContentInfo != other.inputContentInfo) {
            return false
        }

        if (data != other.data) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Starts from type - 1 and folds in the same fields as equals with the usual 31
        // multiplier, so equal events hash alike; for example, type 1 with every other field 0 or
        // null hashes to 0.
        var result = (type - 1)
        result = 31 * result + first
        result = 31 * result + second
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (completionInfo?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (keyEvent?.hashCode() ?: 0)
        result = 31 * result + (correctionInfo?.hashCode() ?: 0)
        result = 31 * result + (inputContentInfo?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ImeInputEvent(type=${typeName(type)}, first=$first, second=$second, text=$text, completionInfo=$completionInfo, action=$action, keyEvent=$keyEvent, correctionInfo=$correctionInfo, inputContentInfo=$inputContentInfo, data=$data)"
    }

}
