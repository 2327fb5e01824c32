package com.obnevio.everheadset.viewmodel

/**
 * NULL and TRANSLATE_SUCCESS only hide the list in ListenStateObserver.
 */
enum class ContentState {
    NULL,

    /**未识别到文字*/
    NOT_TEXT,

    /**转写失败*/
    TRANSLATE_ERROR,

    /**转写成功*/
    TRANSLATE_SUCCESS,

    /**转写进度更新*/
    PROGRESS_UPDATE,

    /**正在转写中*/
    TRANSLATING,

    /**内容拉取成功*/
    CONTENT_SUCCESS,

    /**上传中*/
    UPLOADING,

    /**上传失败*/
    UPLOAD_ERROR,

    /**待转写*/
    READY_TO_TRANSLATE,

    PULLING_CONTENT
}
