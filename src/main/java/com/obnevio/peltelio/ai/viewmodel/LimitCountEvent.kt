/*
 * Carries the limit count from requestLimitCount; null when the request returned no result or no
 * data.
 */
package com.obnevio.peltelio.ai.viewmodel

import com.obnevio.task.ai.core.net.model.LimitCountModel

class LimitCountEvent(val limitCount: LimitCountModel?) : AIEvent
