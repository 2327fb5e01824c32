/*
 * Maps the numeric result codes 101 and 102 to SUCCESS and FAILED.
 */
package com.obnevio.note.composer.richtext.ce.event

enum class ConvertRteResult(val code: Int) {
    SUCCESS(101),//成功
    FAILED(102);//失败

    companion object {
    }
}
