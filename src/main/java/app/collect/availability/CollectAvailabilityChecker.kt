/*
 * Decides whether Collect is available by running checks in a fixed order and returning the first
 * failing AvailabilityResult, or null when every check passes. Only usable accounts count, and the
 * earliest creation date among them is the age reference. The block check can clear a stored block
 * date, so a call may change collectStorage.
 */
package app.collect.availability

import app.build.BuildChannel
import app.util6.Clock
import com.evernote.android.collect.CollectStorage
import com.evernote.client.AccountManager2
import com.evernote.client.gtm.TestGroups
import com.evernote.preferences.CollectPreferenceSet
import logging3.Timber as Logger

class CollectAvailabilityChecker(
  private val accountManager: AccountManager2,
  private val testGroups: TestGroups,
  private val clock: Clock,
  private val collectStorage: CollectStorage,
  private val testPref: CollectPreferenceSet,
  private val releaseType: BuildChannel
) : CollectAvailability {

  override fun checkAvailability(): AvailabilityResult? {
    val account = accountManager.getAccounts().filter { it.isUsable }
    // minOrNull is null only for an empty list, so the null test also smart-casts creationDate to
    // Long.
    val creationDate: Long? = account.map { it.accountInfo.accountCreatedDate }.minOrNull()

    if (account.isEmpty() || creationDate == null) {
      if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "Collect available false, account is null")
      }
      return AvailabilityResult.NO_ACCOUNT
    }

    val testGroup = testGroups.group
    if (!testGroup.isCollectEnabled()) {
      // A test group without Collect is overridden by DEV, CI or BETA builds unless
      // disableReleaseTypeCheck is on.
      val isCollectReleaseType = !testPref.disableReleaseTypeCheck.value &&
        releaseType in CollectAvailability.settings.allowedReleaseTypes

      if (!isCollectReleaseType) {
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "Collect available false, test group $testGroup")
        }
        return AvailabilityResult.WRONG_TEST_GROUP
      }
    }

    val shortDelayEnabled = testPref.shortOnboardingDelayEnabled.value
    // The short delay drops the one-day requirement of 86,400,000 ms to 1 ms.
    val accountAgeRequiredMillis = if (shortDelayEnabled)
      1L
    else
      CollectAvailability.settings.minAccountAgeMillis

    if (!clock.hasElapsed(accountAgeRequiredMillis, creationDate)) {
      if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null,
          "Collect available false, account is too new ${clock.nowMillis()}, account created $creationDate")
      }
      return AvailabilityResult.ACCOUNT_TOO_NEW
    }

    // The block window is three times the age requirement: 259,200,000 ms normally, 3 ms with the
    // short delay.
    if (collectStorage.isBlocked) {
      // keep Collect blocked for 3 days.
      if (clock.hasElapsed(accountAgeRequiredMillis * 3L, collectStorage.blockedDate)) {
        // Clearing lets this call fall through to null and skips this branch on later calls.
        collectStorage.clearBlockedDate()
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "Collect available true, collect unblocked")
        }
      } else {
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null,
            "Collect available false, collect is blocked since ${collectStorage.blockedDate}, current time ${clock.nowMillis()}")
        }
        return AvailabilityResult.BLOCKED
      }
    }

    return null
  }
}
