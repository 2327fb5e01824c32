package com.evernote.android.ce

/**
 * Each value is the page an editor loads; AI_MEDIA alone comes over https, the other non-empty
 * ones from bundled assets.
 */
enum class EditorType(val value: String) {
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

}
