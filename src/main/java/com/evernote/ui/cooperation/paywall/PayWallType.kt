package com.evernote.ui.cooperation.paywall

/**
 * Which co-space limit opened the paywall (passed to CooperationSpacePaywallActivity as the serializable extra
 * "pay_wall_type"): the number of spaces the user may create, or the number of spaces shared with the user.
 */
enum class PayWallType {
    PAY_WALL_TYPE_SPACE_COUNT,
    PAY_WALL_TYPE_SHARED_SPACE_COUNT
}
