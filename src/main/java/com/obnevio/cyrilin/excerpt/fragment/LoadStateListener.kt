/*
 * Reacts to paging load-state changes of the book search fragment. Each change is logged at debug
 * level when that level is enabled. After that, only a refresh error is acted on. Its exception
 * type picks the response: the empty view, a network toast, a server toast, or the fragment's
 * generic handler, while end of paging is ignored.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.util.Log
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import coupon.error.CouponEmptyException
import coupon.error.CouponRequestException
import coupon.error.CouponResponseException
import coupon.error.EndOfPagingException
import logging3.Timber as AppLog

// 分页加载状态监听：记录日志并处理刷新错误
internal class LoadStateListener(private val fragment: EMBookSearchFragment) : (
    CombinedLoadStates
) -> Unit {
    override fun invoke(loadState: CombinedLoadStates) {
        // 调试日志：记录 LoadState 变化
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "EVER_MARKER: EMBookSearchFragment initAdapter loadState=$loadState")
        }
        // Only the refresh state is inspected, so append and prepend errors cause no reaction
        // here.
        val state = loadState.refresh
        // 只处理错误，成功时不走任何分支
        if (state is LoadState.Error) {
            val error = state.error
            when (error) {
                is CouponEmptyException -> fragment.showEmptyView()
                is EndOfPagingException -> { /* 分页结束，不做处理 */ }
                is CouponRequestException -> fragment.showNetworkErrorToast()
                is CouponResponseException -> fragment.showServerErrorToast()
                else -> fragment.handleLoadStateError(loadState)
            }
        }
    }
}
