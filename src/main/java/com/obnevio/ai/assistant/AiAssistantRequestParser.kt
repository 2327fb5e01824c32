/*
 * Validates JSON messages arriving over the assistant bridge and turns them into typed values,
 * throwing AiAssistantException with a short code and message on any bad input. parseRequest
 * checks the outer envelope and yields a request whose payload is an org.json object. The
 * method-specific parsers then read that payload, either as serialized text parsed with Gson or as
 * the JSONObject itself. isEnNoteDocument is shared by note parsing to detect and verify ENML
 * bodies. Only the envelope errors raised after the request id is read carry that id.
 */
package com.obnevio.ai.assistant

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Locale
import org.json.JSONObject
import com.obnevio.ai.assistant.AiAssistantNativeNavigationConfig as NativeNavigationConfig
import com.obnevio.ai.assistant.AiAssistantWebViewLoadResult as WebViewLoadResult

/**
 * Parser for bridge request payloads.
 */
object AiAssistantRequestParser {
    /**
     * Case-insensitive and dot-matches-newline: an optional XML declaration, an optional en-note
     * DOCTYPE, then one en-note element that must run to the very end, so
     * "<en-note><div>a</div></en-note>" matches but the same text followed by "x" does not.
     */
    private val ENNOTE_PATTERN = Regex(
        "(?is)^(?:<\\?xml\\b.*?\\?>\\s*)?(?:<!DOCTYPE\\s+en-note\\b.*?>\\s*)?<en-note(?:\\s[^>]*)?>.*</en-note>$"
    )

    /**
     * Exact, case-sensitive method names accepted by isAllowedMethod; parseRequest itself does not
     * consult this set.
     */
    private val ALLOWED_METHODS = setOf(
        "getAuthToken",
        "setStorageItem",
        "getStorageItem",
        "removeStorageItem",
        "setNav",
        "navigateApp",
        "openNote",
        "openWebUrl",
        "createNote",
        "showNotification",
        "reportWebViewLoad",
        "startVoiceInput",
        "stopVoiceInput",
        "echo",
        "delayedEcho",
        "getDeviceInfo"
    )

    fun isEnNoteDocument(rawBody: String): Boolean {
        // Trims whitespace, then drops a leading byte order mark, then trims again, since the mark
        // is not whitespace and may be followed by spaces before the markup.
        val body = rawBody.trim().removePrefix("\uFEFF").trimStart()
        return ENNOTE_PATTERN.matches(body)
    }

    fun isAllowedMethod(method: String): Boolean {
        return method in ALLOWED_METHODS
    }

    /**
     * Parses a JSON message into a bridge request.
     */
    @Throws(AiAssistantException::class)
    fun parseRequest(rawMessage: String?): AiAssistantBridgeRequest {
        // A null message is parsed as empty text; any parse error is replaced by the invalid_json
        // code, dropping the original cause.
        val envelope = try {
            JsonParser().parse(rawMessage ?: "")
        } catch (e: Exception) {
            throw AiAssistantException("invalid_json", "Message must be a valid JSON string.")
        }

        // Valid JSON that is not an object, such as an array or a bare string, is rejected here
        // with the same code.
        val envelopeObject = envelope as? JsonObject
            ?: throw AiAssistantException("invalid_json", "Message must be a valid JSON object.")

        // requestId must be a JSON string; a number or object is treated like a missing field, and
        // surrounding whitespace is removed, so "  " counts as empty.
        val requestId = envelopeObject.get("requestId")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
            .orEmpty()
        if (requestId.isEmpty()) {
            throw AiAssistantException("invalid_request", "requestId is required.")
        }

        val method = envelopeObject.get("method")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
            .orEmpty()
        if (method.isEmpty()) {
            // From here on, errors carry the request id so the caller can answer the right
            // request.
            throw AiAssistantException("invalid_request", "method is required.", requestId)
        }
        val payloadElement = envelopeObject.get("payload")
        val payloadJson = when {
            // A missing or null payload becomes an empty object; arrays and primitives are
            // rejected.
            payloadElement == null || payloadElement.isJsonNull -> "{}"
            payloadElement.isJsonObject -> payloadElement.toString()
            else -> throw AiAssistantException("invalid_request", "payload must be an object.", requestId)
        }
        // The payload passes through the envelope as serialized text and is parsed again into an
        // org.json object for the returned request.
        return AiAssistantBridgeEnvelope(
            requestId = requestId,
            method = method,
            payloadJson = payloadJson
        ).let { parsed ->
            AiAssistantBridgeRequest(
                requestId = parsed.requestId,
                method = parsed.method,
                payload = JSONObject(parsed.payloadJson)
            )
        }
    }

    @Throws(AiAssistantException::class)
    fun parseSetNavPayload(payloadJson: String): NativeNavigationConfig {
        // Takes the payload as text, so callers pass the serialized request payload; errors here
        // carry no request id.
        val payload = try {
            JsonParser().parse(payloadJson)
        } catch (e: Exception) {
            throw AiAssistantException("invalid_params", "setNav payload must be a valid object.")
        }
        val payloadObject = payload as? JsonObject
            ?: throw AiAssistantException("invalid_params", "setNav payload must be an object.")

        val title = payloadObject.get("title")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
            .orEmpty()
        if (title.isEmpty()) {
            throw AiAssistantException("invalid_params", "title is required.")
        }

        // A missing buttons field, or one that is not an array, is rejected; an empty array is
        // allowed and gives an empty set.
        val buttonsArray = payloadObject.get("buttons")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw AiAssistantException("invalid_params", "buttons must be an array.")
        // Insertion-ordered set: buttons keep their wire order, and a button equal to one already
        // added is stored once.
        val buttons = linkedSetOf<AiAssistantCommand>()
        buttonsArray.forEach { entry ->
            val primitive = entry.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?: throw AiAssistantException("invalid_params", "buttons must contain only strings.")
            val value = primitive.asString
            // Any string that fromWireValue cannot map fails the whole payload, naming the
            // offending value.
            val button = AiAssistantCommand.fromWireValue(value)
                ?: throw AiAssistantException("invalid_params", "Unsupported navigation button: $value")
            buttons.add(button)
        }
        return NativeNavigationConfig(title, buttons)
    }

    @Throws(AiAssistantException::class)
    fun parseNoteContent(payload: JSONObject): AiAssistantNoteContent {
        // optJSONObject yields null both when content is absent and when it is not an object, so
        // the next check tells those apart; content set to JSON null counts as absent.
        val inputs = payload.optJSONObject("content")
        if (payload.has("content") && !payload.isNull("content") && inputs == null) {
            throw AiAssistantException("invalid_params", "content must be an object.")
        }
        // body inside content wins; if content lacks body, the top-level body is used, and with
        // neither the body is empty text. A body that is present but not a string, including null,
        // throws.
        val rawBody = when {
            inputs != null && inputs.has("body") -> inputs.requireStringField("body")
            payload.has("body") -> payload.requireStringField("body")
            else -> ""
        }
        // format is read only from content, and a null format counts as absent.
        val rawFormat = if (inputs != null && inputs.has("format") && !inputs.isNull("format")) {
            inputs.requireStringField("format")
        } else {
            null
        }

        // Example: " Markdown " becomes "markdown" and resolves to MARKDOWN; a missing, null or
        // blank format leaves "" and the format is inferred from the body.
        val normalized = rawFormat?.trim()?.lowercase(Locale.US).orEmpty()
        val resolvedFormat = when (normalized) {
            "" -> if (isEnNoteDocument(rawBody)) AiAssistantNoteFormat.ENML else AiAssistantNoteFormat.TEXT
            "enml" -> AiAssistantNoteFormat.ENML
            "md", "markdown" -> AiAssistantNoteFormat.MARKDOWN
            "text", "plain", "plain_text", "plaintext" -> AiAssistantNoteFormat.TEXT
            else -> throw AiAssistantException("invalid_params", "Unsupported note content format: $normalized")
        }

        // An explicit enml format still needs a whole en-note document, so body "<p>x</p>" with
        // format "enml" throws, while with no format it would become TEXT.
        if (resolvedFormat == AiAssistantNoteFormat.ENML && !isEnNoteDocument(rawBody)) {
            throw AiAssistantException("invalid_params", "ENML content must be a complete en-note document.")
        }

        return AiAssistantNoteContent(
            format = resolvedFormat,
            body = rawBody
        )
    }

    @Throws(AiAssistantException::class)
    fun parseNavigateAppSource(payloadJson: String): String {
        val payload = try {
            JsonParser().parse(payloadJson)
        } catch (e: Exception) {
            throw AiAssistantException("invalid_params", "navigateApp payload must be a valid object.")
        }
        val payloadObject = payload as? JsonObject
            ?: throw AiAssistantException("invalid_params", "navigateApp payload must be an object.")
        // The source is read from payload.params.source; a missing or non-object params fails
        // before source is checked.
        val paramsObject = payloadObject.get("params")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: throw AiAssistantException("invalid_params", "params must be an object.")
        val source = paramsObject.get("source")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
            .orEmpty()
        // Whitespace-only sources are rejected, and a returned source is trimmed.
        if (source.isEmpty()) {
            throw AiAssistantException("invalid_params", "params.source must be a non-empty string.")
        }
        return source
    }

    @Throws(AiAssistantException::class)
    fun parseReportWebViewLoad(payloadJson: String): WebViewLoadResult {
        val payload = try {
            JsonParser().parse(payloadJson)
        } catch (e: Exception) {
            throw AiAssistantException("invalid_params", "reportWebViewLoad payload must be a valid object.")
        }
        val payloadObject = payload as? JsonObject
            ?: throw AiAssistantException("invalid_params", "reportWebViewLoad payload must be an object.")
        val statusRaw = payloadObject.get("status")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
        // The raw status is compared with each entry's wire value exactly, without trimming or
        // case folding.
        val status = WebViewLoadStatus.values().firstOrNull { it.wireValue == statusRaw }
            ?: throw AiAssistantException("invalid_params", "status must be success or failed.")
        // A present message, including JSON null, must be a string.
        val message = payloadObject.get("message")?.let { element ->
            if (!element.isJsonPrimitive || !element.asJsonPrimitive.isString) {
                throw AiAssistantException("invalid_params", "message must be a string.")
            }
            element.asString
        }
        // message is null when the field is absent and is kept untrimmed otherwise, so an empty
        // string passes.
        return WebViewLoadResult(status, message)
    }

    @Throws(AiAssistantException::class)
    private fun JSONObject.requireStringField(name: String): String {
        // opt returns null for a missing key and JSONObject.NULL for an explicit null; neither is
        // a String, and numbers or booleans are not converted, so all of these throw.
        val value = opt(name)
        if (value !is String) {
            throw AiAssistantException("invalid_params", "$name must be a string.")
        }
        return value
    }
}
