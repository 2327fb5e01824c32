/*
 * Asks the server whether the current account may take the seven-day trial. It then calls `block`
 * on the main dispatcher with the eligibility and the status code; `block` has the (Boolean, Int)
 * shape that BannerEligibilityChecker accepts.
 */
package com.obnevio.freetrail.controller

import api.FreeTrailApi
import api.RedeemResultCode
import com.obnevio.freetrail.net.SevenDayFreeTrailRep
import com.obnevio.retrofit.manager.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog

suspend fun checkEligibleToPro(block: (Boolean, Int) -> Unit) {
    val retro = RetrofitManager.instance
    // Rebuilds the Retrofit instance when it is absent, so the `create` call below has one to use.
    if (retro.retrofit == null) {
        retro.reset()
    }
    val api = retro.retrofit!!.create(FreeTrailApi::class.java)
    val ssid = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""

    val checkRep: SevenDayFreeTrailRep? = api.checkSevenDayFreeTrail(ssid).body()
    if (AppLog.isLoggable(4, null)) {
        AppLog.log(4, null, null, "Redeem7DayProController isEligibleToPro() checkRep $checkRep")
    }
    // A null body or status gives code 0; the account is eligible only when a status exists and
    // its code equals SUCCESS.
    val resultCode = checkRep?.status?.code ?: 0
    val isEligible = checkRep?.status != null && resultCode == RedeemResultCode.SUCCESS.value
    // `block` runs only after the network call has returned.
    withContext(Dispatchers.Main) {
        block.invoke(isEligible, resultCode)
    }
}
