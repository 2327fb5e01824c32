/*
 * Handles the result of a redeem request for the Mine page. On success it opens
 * RedeemProMembershipActivity from the fragment's activity. On failure it shows a toast, and when
 * the code equals IS_MEMBERSHIP's value it runs MembershipRefreshAction on the io scheduler and
 * reports completion to RefreshUserInfoTask on the main thread.
 */
package com.obnevio.mine.fragment

import android.content.Intent
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.freetrail.ui.RedeemProMembershipActivity
import io.reactivex.Completable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import api.RedeemResultCode

internal class RedeemResultLambda(private val mineFragment: MineFragment) : (Boolean, Int) -> Unit {
    override fun invoke(isSuccess: Boolean, code: Int) {
        if (isSuccess) {
            val ctx = mineFragment.mActivity
            val jump = Intent()
            jump.setClass(ctx, RedeemProMembershipActivity::class.java)
            ctx.startActivity(jump)
        } else {
            ToastUtils.show(R.string.redeem_7_day_pro_fail)
            if (code == RedeemResultCode.IS_MEMBERSHIP.value) {
                // Refresh in the background, then finish on the main thread
                Completable.fromAction(MembershipRefreshAction(mineFragment))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RefreshUserInfoTask.instance)
                // The promotion is hidden at once, without waiting for the refresh above to
                // finish.
                mineFragment.mainPresenter.setPromotionVisible(false)
            }
        }
    }
}
