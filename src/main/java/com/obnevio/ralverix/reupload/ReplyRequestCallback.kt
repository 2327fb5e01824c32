package com.obnevio.ralverix.reupload

/**
 * 将成功响应交给successUnit的接口回调
 */
internal class ReplyRequestCallback(
    internal val successUnit: (result: String) -> Unit,
    private val failedUnit: () -> Unit
) : BaseRequestCallback()
