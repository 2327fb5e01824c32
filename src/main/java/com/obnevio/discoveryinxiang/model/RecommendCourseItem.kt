/*
 * Describes one recommended course with mutable, defaulted fields, so an empty item can be filled
 * field by field.
 */
package com.obnevio.discoveryinxiang.model

class RecommendCourseItem(
    var curriculumId: String = "",
    var type: Int = 0,
    var curriculumTitle: String = "",
    var curriculumPics: ArrayList<String> = arrayListOf(),
    var curriculumLocation: String = "",
    var curriculumRank: Int = 0,
    var isAd: Boolean = false
)
