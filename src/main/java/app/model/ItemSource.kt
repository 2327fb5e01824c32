/*
 * Origins of an item, each with a fixed integer code in type.
 */
package app.model

enum class ItemSource(val type: Int) {
    USER(0),
    SYSTEM_RECOMMEND(1)
}
