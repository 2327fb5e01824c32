package notebook

import com.evernote.util.AccountUtils
import logging3.Timber as Logger

/**
 * The notebook a new note goes to when neither its caller nor the account names one: the first of
 * the account's own notebooks.
 */
object FallbackNotebook {
    /** The guid of that notebook, or null when the account has none (or they cannot be read). Blocks: call off the main thread. */
    @JvmStatic
    fun getGuid(): String? = runCatching {
        AccountUtils.accountManager().account.notebooks().getNotebookGuids().blockingFirst("")
    }.onFailure {
        Logger.log(6, null, it, "FallbackNotebook: notebooks could not be read")
    }.getOrNull()?.takeIf { it.isNotEmpty() }
}
