/*
 * Handles an experiment result, the type that participateExperiment returns. It logs the result,
 * reports an available experiment to the tracker, and then saves the data through AbTest under the
 * guid the callback was built with. Whether an experiment was already reported is kept in an
 * AccountPrefs flag keyed by the result's test guid and the current account id. A null result, or
 * a result with null data, is neither reported nor saved.
 */
package com.obnevio.abtest

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.abtest.ABTestId.CREATE_NOTE_MENU_TEST_ID
import com.obnevio.abtest.ABTestId.FREE_TRAIL_ORDER_TEST_ID
import com.obnevio.utils.AccountPrefs
import logging3.Timber as Logger

internal class TrackExperimentCallback(private val testGuid:String) : (ExperimentResult?) -> Unit {
    override fun invoke(experimentResult: ExperimentResult?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "abtest testGuid:$testGuid  fetchExperiment: $experimentResult")
        }
        if (experimentResult != null) {
            var resultData = experimentResult.data
            if (resultData != null) {
                val dataTestGuid = resultData.testGuid
                // These two tests are never reported here, but their data is still saved below.
                if (resultData.testGuid != CREATE_NOTE_MENU_TEST_ID.testGuid
                    && resultData.testGuid != FREE_TRAIL_ORDER_TEST_ID.testGuid
                ) {
                    // Report each available experiment only once per account
                    if (resultData.isTestAvailable()) {
                        val context = Evernote.getAppContext()
                        val hasTracked = AccountPrefs.getBoolean(
                                context, "PREF_KEY_ABTEST_TRACKED-" + dataTestGuid + "-" + AccountUtils.accountManager().getAccount().getId(), false)
                        if (!hasTracked) {
                            // A result without a group is reported with an empty group id.
                            val groupId = resultData.group?.guid ?: ""
                            Tracker.trackEvent(
                                    "ab_test",
                                    dataTestGuid,
                                    groupId,
                                    null
                            )
                            // A failure while storing the flag is swallowed, so the event may be
                            // sent again on a later response.
                            runCatching {
                                val cxt = Evernote.getAppContext()
                                AccountPrefs.putBoolean(
                                    cxt,
                                    "PREF_KEY_ABTEST_TRACKED-$dataTestGuid-${AccountUtils.accountManager().getAccount().getId()}",
                                    true
                                )
                            }

                        }
                    }
                }
                AbTest.saveExperimentData(resultData,testGuid)
            }
        }
    }
}
