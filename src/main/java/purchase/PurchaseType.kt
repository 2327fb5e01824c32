package purchase

/**
 * How a hub template is unlocked, read by name from the template JSON: PRICE with coins,
 * MATERIAL_VIP with the material membership, MATERIAL_VIP_AND_PRICE with either. type is the
 * constant's code for comparisons.
 */
enum class PurchaseType(val type: Int) {
    PRICE(1),
    MATERIAL_VIP(2),
    MATERIAL_VIP_AND_PRICE(3)
}
