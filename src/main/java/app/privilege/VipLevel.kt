package app.privilege

/**
 * vip 等级
 */
enum class VipLevel {
    /**
     * Ordinals follow declaration order, from 0 for PLUS to 3 for SUPER_VIP.
     */
    PLUS, PREMIUM, PRO, SUPER_VIP
}
