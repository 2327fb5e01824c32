/*
 * Resource kinds, thumbnail or raw, each paired with a numeric id.
 */
package material

enum class MaterialResourceType(val id: Int) {
    THUMBNAIL(1),
    RAW_RESOURCE(2)
}
