/*
 * Membership kinds that can be opened: VIP or super VIP (SVIP).
 */
package com.obnevio.home.constants

import androidx.annotation.Keep

@Keep
enum class MemberType{
    VIP, // 开通会员
    SVIP, // 开通超级会员
}
