/*
 * Lists review card kinds, each with a fixed integer code from 0 to 6.
 */
package com.obnevio.noteReview.vm

enum class ReviewType(val type: Int) {
    TYPE_PURE_TEXT(0),
    TYPE_PURE_IMG(1),
    TYPE_TEXT_IMG(2),
    TYPE_OTHER_ATTACHMENT(3),
    TYPE_OTHER_NO_CONTENT(4),
    TYPE_OTHER_NO_REVIEW(5),
    TYPE_OTHER_FINISH_REVIEW(6);
}
