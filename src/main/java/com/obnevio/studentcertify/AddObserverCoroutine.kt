/*
 * Collects the activity view model's uiState and renders each state through UiStateCollector,
 * suspending until the collecting coroutine is cancelled.
 */
package com.obnevio.studentcertify

/**
 * 添加协程收集器
 */
suspend fun StudentCertifyPaymentActivity.collectUiState() {
    StudentCertifyPaymentActivity.getViewModelOf(this).uiState.collect(UiStateCollector(this))
}
