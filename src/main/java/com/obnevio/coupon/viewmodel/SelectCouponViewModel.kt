/*
 * Bare ViewModel holding one private, never-exposed Boolean LiveData flag.
 */
package com.obnevio.coupon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SelectCouponViewModel : ViewModel() {
    private val needShowReceiveCoupon = MutableLiveData<Boolean>()
}
