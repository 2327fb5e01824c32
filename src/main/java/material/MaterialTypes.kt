package material

/**
 * Looks up a [MaterialType] by its type number and names the private files that keep a type's
 * group information: the group-info file, and for types that support grouping the list of all
 * groups.
 */
object MaterialTypes {

    /** The type with this number, or [MaterialType.UNKNOWN] when none has it. */
    @JvmStatic
    fun fromValue(value: Int): MaterialType =
        MaterialType.values().firstOrNull { it.type == value } ?: MaterialType.UNKNOWN

    @JvmStatic
    fun fromType(type: Int): MaterialType = fromValue(type)

    /** Where the group information of [materialType] is written. */
    @JvmStatic
    fun directoryName(materialType: MaterialType): String = "material_group_" + materialType.name.lowercase()

    /** Where the group information of [materialType] is read from: the file [directoryName] writes. */
    @JvmStatic
    fun groupFileName(materialType: MaterialType): String = directoryName(materialType)

    /** Where the list of all groups of [materialType] is written. */
    @JvmStatic
    fun allGroupDirectoryName(materialType: MaterialType): String = "material_all_group_" + materialType.name.lowercase()

    /** Where the list of all groups of [materialType] is read from: the file [allGroupDirectoryName] writes. */
    @JvmStatic
    fun allGroupFileName(materialType: MaterialType): String = allGroupDirectoryName(materialType)
}
