/*
 * Carries only an id that defaults to a fixed string. Its binder never reads it.
 */
package com.evernote.adapter

data class SuperVipLotteryWrapper(val id: String? = "SuperLotteryWrapperID")
