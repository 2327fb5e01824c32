/*
 * Redeems a seven-day Pro trial for the signed-in account and reports the outcome to block. It
 * resets RetrofitManager when retrofit is null, then sends the auth token, or an empty string if
 * absent, with a fresh request. Success means the response status code equals
 * RedeemResultCode.SUCCESS.
 */
package com.obnevio.freetrail.controller

import android.util.Log
import com.obnevio.freetrail.model.Redeem7DayProRequest
import com.obnevio.freetrail.net.SevenDayFreeTrailRep
import com.obnevio.retrofit.manager.RetrofitManager
import api.FreeTrailApi
import api.RedeemResultCode
import logging3.Timber as AppLogger

suspend fun redeemMembership(block: (redeemSuccess: Boolean, redeemCode: Int) -> Unit) {
    val manager = RetrofitManager.instance
    if (manager.retrofit == null) {
        manager.reset()
    }
    // The !! throws if reset() left retrofit null.
    val retrofit = manager.retrofit!!.create(FreeTrailApi::class.java)
    val sessionKey = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken().orEmpty()
    val redeem7DayProRequest = Redeem7DayProRequest()
    val redeemRep: SevenDayFreeTrailRep? = retrofit.redeem7DayPro(
        sessionKey,
        redeem7DayProRequest
    ).body()

    val redeemSuccess = redeemRep?.status?.code == RedeemResultCode.SUCCESS.value
    if (AppLogger.isLoggable(Log.INFO, null)) {
        AppLogger.log(Log.INFO, null, null, "Redeem7DayProController redeemMembership() redeemRep=$redeemRep,redeemSuccess=$redeemSuccess")
    }
    // A missing body or status gives false and code 0.
    block.invoke(redeemSuccess, redeemRep?.status?.code ?: 0)
}
