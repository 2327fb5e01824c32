package com.obnevio.library.bean

import se.a_2

data class MaterialPayment(
    @a_2("material_source")
    val material_source: Int,
    @a_2("material_type")
    val material_type: Int,
    @a_2("guid")
    val guid: String
)
