package com.obnevio.honorHandover.event

import androidx.annotation.Keep

/**
 * Desc: 接疆失败事件。
 */
@Keep
class HandoverFailedEvent
