package app.collect.availability

import app.build.BuildChannel
import java.util.concurrent.TimeUnit

interface CollectAvailability {

  /**
   * Check if Collect available based on some rules.
   * @return null when Collect available.
   */
  fun checkAvailability(): AvailabilityResult?

  companion object {
    val settings = CollectSettings
  }

  object CollectSettings {
    /**
     * These build channels pass outside the test group unless the preference disables the check.
     */
    val allowedReleaseTypes = arrayOf(
      BuildChannel.DEV,
      BuildChannel.CI,
      BuildChannel.BETA
    )
    /**
     * One day, 86,400,000 ms; multiplied by three for the block period.
     */
    val minAccountAgeMillis = TimeUnit.DAYS.toMillis(1L)
  }
}
