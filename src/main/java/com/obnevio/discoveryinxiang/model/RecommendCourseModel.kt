/*
 * Groups a page of recommended courses with an optional pagination.
 */
package com.obnevio.discoveryinxiang.model

class RecommendCourseModel(
    var curriculums: ArrayList<RecommendCourseItem> = arrayListOf(),
    var pagination: NotePagination? = null
)
