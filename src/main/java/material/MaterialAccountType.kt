/*
 * Defines account kinds, individual or business, each with a numeric id.
 */
package material

enum class MaterialAccountType(val id: Int) {
    INDIVIDUAL(1),
    BUSINESS(2)
}
