/*
 * Closed set of bus message types; only FestivalBusEntity carries data, a year.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep

@Keep
sealed class FlowBusEntity {
  class FestivalBusEntity(val year: Int) : FlowBusEntity()
  class SyncEventBusEntity : FlowBusEntity()
  class SyncEventCompletedBusEntity : FlowBusEntity()
}
