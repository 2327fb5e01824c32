package com.evernote.android.ce.binding

/**
 * The editor apps the web editor can run as; [id] is the app's bundle name. The order matters:
 * callers send the first entry as "uno" and pick the module list by ordinal.
 */
enum class CeApp(val id: String) {
    CE("ce"),
    TEMPLATE_MANAGER("templatemanager"),
    PESO("peso")
}
