package reporting

import crashlog.CrashLog
import org.json.JSONObject

/**
 * Breadcrumbs (CrashLog) about the resources the note editor page reports, so that a data-loss
 * report sent after them shows which resources the page removed or sent without a uri.
 */
object ResourceLog {

    /** The page removed the resource [entry] (its hash and reference) from the note. */
    @JvmStatic
    fun logRemoved(entry: JSONObject) {
        CrashLog.log("editor resource removed: " + describe(entry))
    }

    /** The page reported the resource [entry] without a usable uri; it is left out of the note's attachments. */
    @JvmStatic
    fun logNullUri(entry: JSONObject) {
        CrashLog.log("editor resource without uri: " + describe(entry))
    }

    private fun describe(entry: JSONObject): String =
        "hash=" + entry.optString("hash") + " reference=" + entry.optString("reference") +
            " mime=" + entry.optString("mime")
}
