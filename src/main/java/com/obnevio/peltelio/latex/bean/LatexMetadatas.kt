package com.obnevio.peltelio.latex.bean

import androidx.annotation.Keep

/**
 * The LaTeX json file as Gson reads it: categories by type (operator, logicalRelation,
 * commonFormula), each holding named groups of formulas (simple_function, common_function).
 */
@Keep
data class LatexMetadatas(
    val metadatas: List<Category>
) {
    @Keep
    data class Category(
        val type: String?,
        val metadata: List<Group>?
    )

    @Keep
    data class Group(
        val name: String?,
        val latexs: ArrayList<Latex>?
    )
}
