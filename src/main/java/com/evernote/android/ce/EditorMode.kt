package com.evernote.android.ce

/**
 * Each value is the page an editor loads; AI_MEDIA alone comes over https, the other non-empty
 * ones from bundled assets. fileUrl starts as that page and is replaced by the page of a
 * downloaded editor once one is loaded; version is the version the loaded editor reports.
 */
enum class EditorMode(val value: String) {
    CE_UNO("file:///android_asset/ce/uno/uno-android.html"),
    CE_PESO("file:///android_asset/ce/uno/peso-android.html"),
    CE_CLASSIC("file:///android_asset/ce/classic/android.html"),
    NATIVE(""),

    CE_UNO_DOWNLOAD_LATEST("file:///android_asset/ce/uno/android.html"),

    MIND_MAP("file:///android_asset/ce/mindmap/index.html"),

    PELTELIO_TEMPLATE("file:///android_asset/ce/uno/superTemplate/index.html"),

    LATEX("file:///android_asset/ce/uno/math_mobile_preview.html"),

    NODE_GRAPH("file:///android_asset/knowledgegraph/index.html"),
    NODE_BIDI("file:///android_asset/knowledgegraph/simple.html"),

    AI_MEDIA("https://local.notes.example/access_ce_local/dist/index.html");

    var fileUrl: String = value

    var version: String? = null

    /** The common editors (classic, Uno and its variants), as against native and the special ones. */
    val isCe: Boolean
        get() = this == CE_UNO || this == CE_PESO || this == CE_CLASSIC || this == CE_UNO_DOWNLOAD_LATEST

    val isUno: Boolean
        get() = this == CE_UNO || this == CE_UNO_DOWNLOAD_LATEST

    companion object {
        @JvmStatic
        val defaultEditor: EditorMode
            get() = CE_UNO

        /** The bundled page of an editor, whatever has been downloaded since. */
        @JvmStatic
        fun urlOf(mode: EditorMode): String = mode.value
    }
}
