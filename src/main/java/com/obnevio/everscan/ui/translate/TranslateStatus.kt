/*
 * Declares eleven constants naming the stages of the translation and upload flow.
 */
package com.obnevio.everscan.ui.translate

enum class TranslateStatus {
    NULL, NOT_TEXT, TRANSLATE_ERROR, TRANSLATE_SUCCESS, PROGRESS_UPDATE, TRANSLATING, CONTENT_SUCCESS, UPLOADING, UPLOAD_ERROR, READY_TO_TRANSLATE, PULLING_CONTENT
}
