/*
 * Flattens an HCEntity's tree of MaterialWithRel groups into one MaterialWrapper list, depth
 * first. Each group's own contents, each followed by its video tags, come before its sub-groups.
 * convertEntity returns null for a missing or empty group list; otherwise it returns the single
 * buffer that every recursive collectWrappers call appends to.
 */
package com.obnevio.honorCollect

import com.obnevio.honorCollect.model.HCEntity
import com.obnevio.honorCollect.model.MaterialWithRel
import com.obnevio.honorCollect.model.MaterialWrapper
import com.obnevio.honorCollect.model.UnitType
import com.obnevio.honorCollect.model.VideoTagType

class HCMaterialConverter {


    /**
     * Collect all [MaterialWrapper]s from the top level [MaterialWithRel] to the deepest level recursively
     */
    private fun collectWrappers(
            unitId: Int,
            topUnitName: String?,
            materialWithRel: MaterialWithRel?,
            buffer: MutableList<MaterialWrapper>
    ) {
        // Ids continue from the current buffer size and are pre-incremented. For example, a buffer
        // already holding 3 entries gives the next one id 4, so ids run 1, 2, 3 and onward across
        // the whole result.
        var bizId = buffer.size
        //  从本层contents中遍历
        materialWithRel?.contents?.forEach { material ->
            val unitName = topUnitName ?: (materialWithRel.unitName)
            val unitType = UnitType.SINGLE_MATERIAL.type
            buffer.add(MaterialWrapper(
                    ++bizId,
                    material.mimeType,
                    unitType,
                    unitId,
                    "",
                    material.fileUri,
                    material.textContent,
                    unitName,
                    0
            ))
            material.videoTag?.forEach { videoTag ->
                val mimeType = (if (videoTag.tagType == VideoTagType.TEXT.type || videoTag.tagType == VideoTagType.EMPTY_TAG.type) "text/plain" else "image/jpeg")
                buffer.add(MaterialWrapper(
                        ++bizId,
                        mimeType,
                        UnitType.SINGLE_MATERIAL.type,
                        unitId,
                        "",
                        videoTag.fileUri,
                        videoTag.textContent,
                        materialWithRel.unitName,
                        videoTag.timeOffset
                ))
            }
        }
        // 递归调用条件：当前层 && 当前层 materialWithRel contentsGroup
        materialWithRel?.contentsGroup?.forEach { subMaterialWithRel ->
            collectWrappers(
                    materialWithRel.unitId,
                    materialWithRel.unitName,
                    subMaterialWithRel,
                    buffer
            )
        }
    }

    /**
     * Sub-groups reached through recursion take their parent's unitId, so every entry under one
     * top-level group shares that group's id.
     */
    fun convertEntity(entity: HCEntity?): List<MaterialWrapper>? {
        val materialWithRelList = entity?.materialsWithRel ?: return null
        if (materialWithRelList.isEmpty()) return null
        val buffer = mutableListOf<MaterialWrapper>()
        materialWithRelList.forEach { material ->
            collectWrappers(material.unitId, null, material, buffer)
        }
        return buffer
    }

}
