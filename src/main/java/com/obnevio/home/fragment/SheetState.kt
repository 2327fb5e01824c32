package com.obnevio.home.fragment

/**
 * Three states; code matching on this must also handle IDLE.
 */
enum class SheetState {
    /** 展开状态 */
    EXPANDED,

    /** 收起状态 */
    COLLAPSED,

    /** 空闲状态 */
    IDLE
}
