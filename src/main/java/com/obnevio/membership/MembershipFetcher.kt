/*
 * Asks MembershipApi, through the shared Retrofit instance, for the logged-in user's present
 * memberships and turns the returned types into four VIP flags on the account info. The call
 * returns at once when nobody is logged in. The request runs with subscribeOn the io scheduler.
 * Stream errors go to the error log, and an exception thrown while building the request is
 * swallowed by runCatching.
 */
package com.obnevio.membership

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.membership.model.MembershipType
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.internal.functions.Functions as IoSchedulers
import logging3.Timber as Logger
import membership.MembershipApi
import schedulers.RxSchedulers

object MembershipFetcher {

    fun fetch() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        runCatching {
            val account = AccountUtils.accountManager().account
            RetrofitManager.getInstance().let {
                // Builds the Retrofit instance when it is missing, and the !! relies on reset()
                // having set it; an NPE there is caught by runCatching.
                if (it.retrofit == null) {
                    it.reset()
                }
                it.retrofit!!
            }.create(MembershipApi::class.java)
                .getMembershipForPresent(account.info().authToken ?: "")
                .subscribeOn(RxSchedulers.io())
                .subscribe({
                    // A null emission is ignored and leaves the account flags unchanged, as does a
                    // response whose code is not 200.
                    it?.let { responseInfo ->
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "MembershipFetcher handleMembershipResponse $responseInfo")
                        }
                        if (responseInfo.success()) {
                            val info = AccountUtils.accountManager().account.info()
                            // All four flags start false, so a type absent from the list turns its
                            // flag off; a list holding only MEMO_VIP enables NoteIo and disables
                            // EverMind, Collection and EverTime.
                            var chartNoteVip = false
                            var memoVip = false
                            var collectorVip = false
                            var timeVip = false

                            responseInfo.data?.type?.forEach {
                                when (it) {
                                    MembershipType.CHART_NOTE_VIP -> chartNoteVip = true
                                    MembershipType.MEMO_VIP -> memoVip = true
                                    MembershipType.COLLECTOR_VIP -> collectorVip = true
                                    MembershipType.TIME_VIP -> timeVip = true
                                    else -> {}
                                }
                            }
                            // Each flag is written on every successful response. The mapping is
                            // CHART_NOTE_VIP to EverMind, COLLECTOR_VIP to Collection, TIME_VIP to
                            // EverTime and MEMO_VIP to NoteIo.
                            info.setEverMindVipEnabled(chartNoteVip)
                            info.setCollectionVipEnabled(collectorVip)
                            info.setEverTimeVipEnabled(timeVip)
                            info.setNoteIoVipEnabled(memoVip)

                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "MembershipFetcher handleMembershipResponse finish $chartNoteVip ,$collectorVip ,$timeVip")
                            }
                        }
                    }
                }, {
                    // The last two arguments make completion and subscription no-ops, so only
                    // onNext and onError do work.
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, it, "MembershipFetcher.fetch error")
                    }
                }, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
        }
    }
}
