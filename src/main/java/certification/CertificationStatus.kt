package certification

// 认证状态
enum class CertificationStatus {
    /**
     * Ordinals follow this order, so reordering changes ordinal and compareTo results.
     */
    NO,         // 未认证
    CERTIFIED,  // 已认证
    EXPIRED     // 已过期
}
