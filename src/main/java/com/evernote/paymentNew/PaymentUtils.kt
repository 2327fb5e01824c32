/*
 * Static helpers for the payment screens. One returns a fixed four-element int array. One inflates
 * a layout through the context's LayoutInflater, with the caller choosing the parent and whether
 * to attach. One stores a user id in a preference and then returns the account's statsTracker.
 */
package com.evernote.paymentNew

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.AccountSettings

object PaymentUtils {

    @JvmStatic
    fun getPaddingArray(): IntArray {
        return intArrayOf(1, 2, 3, 4)
    }

    /**
     * 加载布局
     */
    @JvmStatic
    fun inflateLayout(
        context: Context,
        layoutId: Int,
        parent: ViewGroup?,
        attachToRoot: Boolean
    ): View {
        return LayoutInflater.from(context).inflate(
            layoutId,
            parent,
            attachToRoot
        )
    }

    @JvmStatic
    fun getAccountSession(
        accountUserId: Long,
        lastOpenedUserId: AppPrefs.LongPref,
        serviceAccount: Account2
    ): AccountSettings? {
        // The preference is written before the lookup, so every call overwrites the stored id,
        // even when the caller ignores the returned value.
        lastOpenedUserId.setValue(accountUserId)
        return serviceAccount.statsTracker
    }

}
