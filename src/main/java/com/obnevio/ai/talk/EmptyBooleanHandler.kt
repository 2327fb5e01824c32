/*
 * Shared no-op callback for nullable Boolean values that discards every value.
 */
package com.obnevio.ai.talk

/**
 * 空处理器：忽略传入的值
 */
internal object EmptyBooleanHandler : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {}
}
