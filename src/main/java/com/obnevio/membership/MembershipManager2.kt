/*
 * Holds the last fetched membership type list and a single listener in process-wide state. fetch()
 * sends an authenticated request to the service's present-membership path only when logged in.
 * MembershipFetchCallback then calls setTypes before notifyListener, so the listener receives the
 * fresh list.
 */
package com.obnevio.membership

import com.evernote.util.AccountUtils
import com.obnevio.membership.model.MembershipType
import interceptor.AppEventBusHolder

object MembershipManager2 {

    /**
     * Stays null until the first successful response, and notifyListener does nothing while it is
     * null.
     */
    private var types: List<MembershipType?>? = null
    private var listener: MembershipMarker? = null

    fun fetch() {
        if (AccountUtils.accountManager().isLoggedIn()) {
            val apiRequest = AppEventBusHolder.getInstance().newRequest()
            apiRequest.addHeader("auth", AccountUtils.accountManager().account.info().authToken ?: "")
            apiRequest.url(AccountUtils.accountManager().account.info().serviceUrl + "/third/membership/restful/v1/getPresentMembershipByYX")
            apiRequest.execute(MembershipFetchCallback())
        }
    }

    internal fun setTypes(list: List<MembershipType?>) {
        types = list
    }

    fun getTypes() = types

    /**
     * Replaces any earlier listener; passing null detaches it.
     */
    fun setListener(listener: MembershipMarker?) {
        this.listener = listener
    }

    fun notifyListener(manager: MembershipManager2) {
        listener?.let { currentListener ->
            getTypes()?.let { currentListener.onMembershipDataLoaded(it) }
        }
    }
}
