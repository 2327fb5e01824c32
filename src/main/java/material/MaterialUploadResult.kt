package material

/**
 * fromOrdinal maps by declaration position, so reordering or inserting constants changes what a
 * stored number decodes to.
 */
enum class MaterialUploadResult {
    SUCCESS,
    EXCEED_UPLOAD_LIMIT,
    MATERIAL_EXISTS,
    MATERIAL_NOT_EXISTS,
    LOCK_ACQUISITION_FAILURE,
    EXCEED_SINGLE_FILE_LIMIT,
    UNKNOWN_HOST,
    UNKNOWN;

    companion object {
        // Falls back to UNKNOWN when no constant has the given ordinal
        fun fromOrdinal(i: Int): MaterialUploadResult {
            for (result in values()) {
                if (result.ordinal == i) {
                    return result
                }
            }
            return UNKNOWN
        }
    }
}
