package com.obnevio.material.vip.common.bean

/**
 * The version of the material list that the database holds for one material type.
 */
data class MaterialListVersion(val type: Int, val version: String?)
