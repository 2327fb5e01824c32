/*
 * Lists four ways a material was captured or attached; none of the values carries an explicit
 * numeric id.
 */
package com.obnevio.library.types

enum class MaterialSource {
    /**
     * 拍照保存.
     */
    TAKE_PHOTO,

    ATTACH_PHOTO,

    /**
     * 语音录音.
     */
    RECORD_AUDIO,

    ATTACH_FILE
}
