/*
 * Carries the response's membership type list; the list or its entries may be null.
 */
package com.obnevio.membership.entity

import androidx.annotation.Keep
import com.obnevio.membership.model.MembershipType

@Keep
data class MemberShipListData(

    var type: List<MembershipType?>?
)
