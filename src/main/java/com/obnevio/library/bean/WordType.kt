/*
 * Word request kinds, each mapped to the integer requestType: DEFAULT 0, SUGGEST 1.
 */
package com.obnevio.library.bean

enum class WordType(val requestType: Int) {
    DEFAULT(0),
    SUGGEST(1);
}
