/*
 * Lazily creates one MembershipApi client from the shared RetrofitManager's Retrofit instance on
 * first access.
 */
package com.obnevio.paymentNewV2.api

import com.obnevio.retrofit.manager.RetrofitManager
import retrofit2.Retrofit

internal object ApiServiceHolder {
    @JvmStatic
    val service: MembershipApi by lazy {
        val retrofitManager = RetrofitManager.getInstance()
        // If reset() leaves retrofit null, the !! below throws NullPointerException.
        if (retrofitManager.retrofit == null) {
            retrofitManager.reset()
        }
        val retrofit: Retrofit = retrofitManager.retrofit!!
        retrofit.create(MembershipApi::class.java)
    }
}
