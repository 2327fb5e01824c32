package material

/**
 * The kinds of material that the official material service keeps, by the type number sent to it
 * and stored as material_type. Types that support grouping also have a list of all their groups
 * fetched and kept.
 */
enum class MaterialType(val type: Int, val supportGrouping: Boolean = false) {
    UNKNOWN(0),
    IMAGE(1),
    CLOUD_FONT(2),
    HOME_BACKGROUND(3),
    SHARING_THEMES(4, true),
    SHARING_WATER_MARK(5),
}
