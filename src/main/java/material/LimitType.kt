package material

/**
 * The kinds of use limit a material carries, by the key number of its user limit map: the
 * default limit for everyone, and the limit for members.
 */
enum class LimitType(val type: Int) {
    DEFAULT(0),
    VIP(1),
}
