package com.obnevio.library.bean

import serialization.SerializedValue

data class LibrarySearchBean(
        @SerializedValue("hasMore")
        val hasMore: Boolean,
        @SerializedValue("materials")
        val materials: List<MaterialInfoBean>?
)
