package com.obnevio.honorCollect

import com.obnevio.honorCollect.model.MaterialWrapper

class WrapperListConverter {

    /**
     * Convert the entity to the list of [MaterialWrapper]
     */
    fun convert(): List<MaterialWrapper>? {
        // Returns null when the current entity, or its material list, is null or empty.
        val entity = HCController.currentEntity
        val converter = HCMaterialConverter()
        val wrapperList = converter.convertEntity(entity)
        return wrapperList
    }
}
