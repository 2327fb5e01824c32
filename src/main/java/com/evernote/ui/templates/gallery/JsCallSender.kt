/*
 * Sends template-gallery commands and events to the JavaScript side through a CeJsBridgeAdapter.
 * Each method turns its typed argument into the payload the bridge accepts and returns the
 * bridge's Single for that send.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.BridgeEvent
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import ce.bridge.ApplyTemplatesFinishedArgument
import ce.bridge.BridgeCommandKind
import ce.bridge.EventCommandKind
import ce.bridge.UnlockTemplateCommand as UnlockTemplateCommandData
import account.AccountType
import com.google.gson.Gson
import io.reactivex.Single
import client.CeClientType

/**
 * eventParser is used only to turn confirm-alert and form-dialog responses into message strings
 * before they are sent.
 */
class JsCallSender(private val bridge: CeJsBridgeAdapter, private val eventParser: CeJavascriptEventParser) {

    fun sendAction(action: ApplyTemplatesFinishedArgument): Single<BridgeEvent.TypedEvent.VoidEvent> {
        // Unlike the other methods, this one hands the argument object to the bridge as is,
        // without building a string first.
        return this.bridge.sendCommandWithData(BridgeCommandKind.ApplyTemplatesFinishedCommand, action)
    }

    /**
     * Wraps the account type's string value as a double-quoted JSON string literal. An empty value
     * is sent as two single quotes instead of a quoted empty string.
     */
    fun sendStringValue(accountType: AccountType): Single<BridgeEvent.TypedEvent.VoidEvent> {
        val bridge = this.bridge
        val commandKind = BridgeCommandKind.UpdateAccountTypeCommand
        val stringLiteral = accountType.toStringValue()
        val stringLength = stringLiteral.length
        var stringValue: String
        if (stringLength == 0) {
            stringValue = "''"
        } else {
            val jsonStringBuilder = StringBuilder()
            for (i in 0 until stringLength) {
                val char = stringLiteral[i]
                when (char) {
                    '"', '\\', '/' -> {
                        jsonStringBuilder.append('\\')
                        jsonStringBuilder.append(char)
                    }
                    '\r' -> {
                        jsonStringBuilder.append("\\r")
                    }
                    '\n' -> {
                        jsonStringBuilder.append("\\n")
                    }
                    '\t' -> {
                        jsonStringBuilder.append("\\t")
                    }
                    '\b' -> {
                        jsonStringBuilder.append("\\b")
                    }
                    '\u000c' -> {
                        jsonStringBuilder.append("\\f")
                    }
                    else -> {
                        if (char.toInt() <= 0x1F) {
                            val controlCharCode = String.format("\\u%04x", char.toInt())
                            jsonStringBuilder.append(controlCharCode)
                        } else {
                            jsonStringBuilder.append(char)
                        }
                    }
                }
            }
            val safeString = jsonStringBuilder.toString()
            stringValue = "\"$safeString\""
        }
        return bridge.sendCommandWithData(commandKind, stringValue)
    }

    fun sendJsonValue(data: UnlockTemplateCommandData): Single<BridgeEvent.TypedEvent.VoidEvent> {
        // A new Gson instance is created on each call and serializes the unlock data with Gson's
        // default field mapping.
        val json: String = Gson().toJson(data)
        return this.bridge.sendCommandWithData(BridgeCommandKind.UnlockTemplateCommand, json)
    }

    fun sendConfirmAlert(callId: String, result: ConfirmAlertResult, clientType: CeClientType): Single<BridgeEvent.TypedEvent.VoidEvent> {
        // Both client paths below send this same message string; they differ only in the command
        // or event that carries it.
        val message = eventParser.toMessage(ConfirmAlertResponse(callId, result))
        // PELTELIO clients get a resolve command carrying the message, while other clients get
        // the ConfirmAlertEvent.
        return if (clientType == CeClientType.PELTELIO) this.bridge.sendCommandWithData(BridgeCommandKind.ResolveDeleteTemplateCommand, message) else this.bridge.sendCommand(EventCommandKind.ConfirmAlertEvent, message)
    }

    fun sendFormDialog(response: FormDialogResponse, clientType: CeClientType): Single<BridgeEvent.TypedEvent.VoidEvent> {
        val message = eventParser.toMessage(response)
        // PELTELIO clients get ResolveUpdateTemplateCommand carrying the message; all other
        // clients get FormDialogEvent.
        return if (clientType == CeClientType.PELTELIO) this.bridge.sendCommandWithData(BridgeCommandKind.ResolveUpdateTemplateCommand, message) else this.bridge.sendCommand(EventCommandKind.FormDialogEvent, message)
    }

    fun sendBoolean(flag: Boolean): Single<BridgeEvent.TypedEvent.VoidEvent> {
        // The flag is sent as the text "true" or "false".
        return this.bridge.sendCommandWithData(BridgeCommandKind.UpdateMaterialVipStatusCommand, flag.toString())
    }
}
