package decryption

import org.json.JSONObject

/**
 * The editor's reference (id, rev) of the encrypted block whose password dialog is open; the
 * decrypted text is sent back to the editor with it.
 */
class PendingDecryption {
    var args: JSONObject? = null
        private set

    fun setArgs(args: JSONObject) {
        this.args = args
    }
}
