/*
 * States of the translate screen; SyncEventHandler acts only on UPLOADING and UPLOAD_ERROR.
 */
package com.obnevio.everscan.ui.translate

enum class TranslateState {
    NULL,
    NOT_TEXT,
    TRANSLATE_ERROR,
    TRANSLATE_SUCCESS,
    PROGRESS_UPDATE,
    TRANSLATING,
    CONTENT_SUCCESS,
    UPLOADING,
    UPLOAD_ERROR,
    READY_TO_TRANSLATE,
    PULLING_CONTENT,
    RECORD_TYPE_MUSIC
}
