package com.obnevio.library.bean

/**
 * Which field of a material matched a search; value is the name that MaterialInfoBean.matchedFields
 * carries (local searches match on the title).
 */
enum class MatchType(val value: String) {
    TITLE("title")
}
