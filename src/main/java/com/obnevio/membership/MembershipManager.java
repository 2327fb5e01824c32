/*
 * Singleton that fetches the user's membership list and keeps the last parsed reply for lookups.
 * requestMembership posts an empty request carrying the auth token. MembershipRequestCallback then
 * stores the reply here, updates the account info and notifies the listeners registered for each
 * MembershipType. getNpd and isResetting read the stored reply, so they return null or false until
 * a first response has been parsed. The callback and RetryFetchRunnable share the reply, listener
 * map, handler and retry counter through package-visible fields.
 */
package com.obnevio.membership;

import android.os.Handler;
import android.os.Looper;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.membership.model.GetUserMembershipListReply;
import com.obnevio.membership.model.GetUserMembershipListRequest;
import com.obnevio.membership.model.Membership;
import com.obnevio.membership.model.MembershipType;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MembershipManager {
    protected static final Logger2 LOG = Logger2.forTag(MembershipManager.class.getSimpleName());
    /**
     * Written by the callback on each successful response and replaced whole, not merged.
     */
    GetUserMembershipListReply membershipReply;
    /**
     * One list per type; addListener keeps each list free of duplicates.
     */
    HashMap<MembershipType, List<MembershipListener>> listenersByType = new HashMap<>();
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts retries since the last reset. RetryFetchRunnable raises it and the callback sets it
     * back to 0 once it passes 10.
     */
    int retryCount = 0;

    private static class InstanceHolder {
        private static MembershipManager INSTANCE = new MembershipManager();
    }

    private MembershipManager() {
    }

    public static MembershipManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The type never enters the request body. It only tells the callback which membership to watch
     * for a still-basic level.
     */
    final void requestMembership(MembershipType membershipType) {
        String str;
        // A failed token lookup falls back to an empty auth header instead of aborting the
        // request.
        try {
            str = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception unused) {
            str = "";
        }
        ApiRequest e = AppEventBusHolder.getInstance().newRequest();
        e.setJson(true);
        e.setBody(new Gson().toJson(new GetUserMembershipListRequest()));
        e.addHeader("auth", str);
        e.setUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/membership/restful/v1/getUserMembershipList");
        e.execute(new MembershipRequestCallback(this, membershipType));
    }

    /**
     * Returns the npd of the first membership matching the type, or null when there is no reply,
     * no data or no match.
     */
    public Long getNpd(MembershipType membershipType) {
        GetUserMembershipListReply getUserMembershipListReply = this.membershipReply;
        if (!(getUserMembershipListReply == null || getUserMembershipListReply.data == null)) {
            for (Membership membership : getUserMembershipListReply.data.memberships) {
                if (membership.membershipType == membershipType) {
                    return Long.valueOf(membership.npd);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same lookup as getNpd but returns the resetting flag, and false when nothing
     * matches.
     */
    public boolean isResetting(MembershipType membershipType) {
        GetUserMembershipListReply getUserMembershipListReply = this.membershipReply;
        if (!(getUserMembershipListReply == null || getUserMembershipListReply.data == null)) {
            for (Membership membership : getUserMembershipListReply.data.memberships) {
                if (membership.membershipType == membershipType) {
                    return membership.resetting;
                }
            }
        }
        return false;
    }

    /**
     * A key mapped to null is treated like a missing key and gets a fresh list.
     */
    public void addListener(MembershipType membershipType, MembershipListener membershipListener) {
        if (this.listenersByType.containsKey(membershipType)) {
            List<MembershipListener> list = this.listenersByType.get(membershipType);
            if (list == null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(membershipListener);
                this.listenersByType.put(membershipType, arrayList);
            } else if (!list.contains(membershipListener)) {
                list.add(membershipListener);
            }
        } else {
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(membershipListener);
            this.listenersByType.put(membershipType, arrayList2);
        }
    }

    /**
     * The callback's check excludes NONE, so this notifies listeners of every returned type but
     * never starts retry polling.
     */
    public void refreshAll() {
        requestMembership(MembershipType.NONE);
    }

    public void refreshMembership(MembershipType membershipType) {
        requestMembership(membershipType);
    }

    /**
     * Equivalent to removeListener with MATERIAL_VIP.
     */
    public void removeMaterialListener(MembershipListener membershipListener) {
        List<MembershipListener> list = this.listenersByType.get(MembershipType.MATERIAL_VIP);
        if (list != null) {
            list.remove(membershipListener);
        }
    }

    public void removeListener(MembershipType membershipType, MembershipListener membershipListener) {
        List<MembershipListener> list = this.listenersByType.get(membershipType);
        if (list != null) {
            list.remove(membershipListener);
        }
    }
}
