/*
 * Sends shared-space membership calls to a Retrofit API service: join requests, join permission,
 * invites, role changes, join decisions, member removal and space-key checks. Each method first
 * returns early when the network is unreachable. Otherwise it takes an auth token from an RxJava
 * observable and flatMaps it into the API call, so the request body is built only once a token
 * exists. The last response emitted is stored in a local variable and handed to a result helper on
 * completion, while a failure is turned into an ApiErrors value for the callback. Four of the
 * seven calls also send an updateCount, read from the lazily created shared session request, which
 * also serves as a SpaceUpdateCache.
 */
package com.obnevio.velvitra.request

import app.errors.ErrorListener
import app.errors.RetryHandler
import com.evernote.Evernote
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.errors.ErrorListener as VelviTraErrorListener
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.retrofit.manager.RetrofitManager
import app.security.digest.DigestHelper
import com.obnevio.velvitra.request.VelviTraManager as VelvitraSessionRequest

class VelvitraRequest : SpaceUpdateCache() {
    companion object {
        @JvmStatic
        var instance: VelvitraRequest? = null
    }

    /**
     * Asks the server to let requestUserId join spaceId. When offline, the callback, if present,
     * gets code 1002 through reportError and no request is made. Otherwise the body carries
     * spaceId, the token, requestUserId and the space's current updateCount. On completion only
     * the commonResponse field of the stored response is passed on, or null when nothing was
     * emitted.
     */
    fun requestJoin(spaceId: String, requestUserId: String, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                PaymentHelper.reportError("", 1002, callback)
            }
            return
        }
        // Set by the doOnNext lambda and read by the doOnComplete lambda, whose status check needs a
        // stored response.
        var responseBean: CommonResponseBean? = null
        // Lazily creates the shared session request
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        // In flatMap, delayErrors false stops the chain at the first error. Int.MAX_VALUE puts no
        // limit on inner API calls running at once if the token observable emits more than once.
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                params.addProperty("authToken", token)
                params.addProperty("requestUserId", requestUserId)
                // The lazy creation is repeated here because this lambda runs later, when the
                // token arrives, and it needs the shared instance as a SpaceUpdateCache.
                if (VelvitraSessionRequest.instance == null) {
                    synchronized(VelvitraSessionRequest::class.java) {
                        VelvitraSessionRequest.instance = VelvitraSessionRequest()
                    }
                }
                val updateCache: SpaceUpdateCache = VelvitraSessionRequest.instance!!
                // The count is read when the token arrives, not when requestJoin is called, so
                // cache changes made in between are included.
                params.addProperty("updateCount", updateCache.getSpaceUpdateCount(spaceId))
                RetrofitManager.getInstance()
                    .createApiService()
                    .requestJoin(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // Runs on the main thread after the API observable completes. An error skips this
                // block and goes to doOnError, so one request leads to either a status result or
                // an error for the callback.
                CommonStatusRunnable(kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = responseBean?.commonResponse }, callback).run()
            }
            .doOnError {
                // ApiErrors.fromThrowable converts the throwable for the callback. The non-empty
                // error consumer passed to subscribe then absorbs the error, so it does not reach
                // RxJava's global error handler.
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Asks whether the user may join spaceId. Unlike the other calls, it takes an ErrorListener
     * and builds the offline error directly as an ApiError with code 1002. It sends only spaceId,
     * with no updateCount.
     */
    fun getJoinPermission(spaceId: String, callback: ErrorListener?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ApiErrors.ApiError("", 1002))
            return
        }
        var responseBean: JoinPermissionResponseBean? = null
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                RetrofitManager.getInstance()
                    .createApiService()
                    .getJoinPermission(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // The whole response goes into the ObjectRef for JoinPermissionRunnable. It is
                // null when the server completed without emitting anything.
                JoinPermissionRunnable(kotlin.jvm.internal.Ref.ObjectRef<JoinPermissionResponseBean?>().apply { element = responseBean }, callback).run()
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }


    /**
     * Invites several users in one request. Each InviteUserInfoBean becomes one object in the
     * inviteUserInfo array, holding requestUserId, phone, email and role. An empty list still
     * sends a request, with an empty array.
     */
    fun inviteUsers(spaceId: String, userInfos: ArrayList<InviteUserInfoBean>, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }
        var responseBean: UpdateDataBean? = null
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                val inviteUserInfoJsonArray = JsonArray()
                // An exception from any entry ends the loop and is only printed, and the objects
                // added before it are still sent. For example, with three users and a failure on
                // the second, the array holds just the first.
                try {
                    for (i in userInfos.indices) {
                        val jo = JsonObject()
                        jo.addProperty("requestUserId", userInfos[i].requestUserId)
                        jo.addProperty("phone", userInfos[i].phone)
                        jo.addProperty("email", userInfos[i].email)
                        jo.addProperty("role", userInfos[i].role)
                        inviteUserInfoJsonArray.add(jo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                params.add("inviteUserInfo", inviteUserInfoJsonArray)
                if (VelvitraSessionRequest.instance == null) {
                    synchronized(VelvitraSessionRequest::class.java) {
                        VelvitraSessionRequest.instance = VelvitraSessionRequest()
                    }
                }
                val updateCache: SpaceUpdateCache = VelvitraSessionRequest.instance!!
                // Like requestJoin, the count is taken from the shared instance at token time and
                // sent next to the invite array.
                params.addProperty("updateCount", updateCache.getSpaceUpdateCount(spaceId))
                RetrofitManager.getInstance()
                    .createApiService()
                    .inviteUsers(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // BeanResultCallbackFunction receives the UpdateDataBean itself, or null when the
                // call completed without a response.
                BeanResultCallbackFunction(callback).invoke(responseBean)
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Changes targetUserId's role in spaceId. Both the target id and the role are sent as numbers
     * in the body, together with updateCount.
     */
    fun updateMemberRole(spaceId: String, targetUserId: Int, role: Int, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                PaymentHelper.reportError("", 1002, callback)
            }
            return
        }
        var responseBean: UpdateDataBean? = null
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                params.addProperty("targetUserId", targetUserId)
                params.addProperty("role", role)
                if (VelvitraSessionRequest.instance == null) {
                    synchronized(VelvitraSessionRequest::class.java) {
                        VelvitraSessionRequest.instance = VelvitraSessionRequest()
                    }
                }
                val updateCache: SpaceUpdateCache = VelvitraSessionRequest.instance!!
                // The count is read after the shared instance is ensured once more, since this
                // lambda runs only when the token is emitted.
                params.addProperty("updateCount", updateCache.getSpaceUpdateCount(spaceId))
                RetrofitManager.getInstance()
                    .createApiService()
                    .updateMemberRole(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // The stored bean is passed whole to BeanResultCallbackFunction, the same path
                // used by inviteUsers and removeMember.
                BeanResultCallbackFunction(callback).invoke(responseBean)
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Accepts or rejects a join request, with agree choosing which. When offline it returns at
     * once and the callback is not called.
     */
    fun handleJoinRequest(spaceId: String, requestUserId: String, agree: Boolean, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            return
        }
        // The response is stored and passed on to the callback when the request completes.
        var responseBean: CommonResponseBean.CommonResponseChildBean? = null
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                // The acting userId comes from the current account at the moment the token
                // arrives. It is sent next to requestUserId, the user whose request is being
                // decided.
                params.addProperty("userId", AccountUtils.accountManager().currentAccount().info().userId())
                params.addProperty("requestUserId", requestUserId)
                params.addProperty("agree", agree)
                RetrofitManager.getInstance()
                    .createApiService()
                    .handleJoinRequest(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            // The result of this request is reported to the caller
            .doOnComplete {
                // Here the whole child bean goes into the ObjectRef, whereas requestJoin passes
                // only the commonResponse field of its bean.
                CommonStatusRunnable(kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = responseBean }, callback).run()
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }
            .subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Removes targetUserId from spaceId and sends updateCount, as the other membership changes do.
     */
    fun removeMember(spaceId: String, targetUserId: Int, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (callback != null) {
                PaymentHelper.reportError("", 1002, callback)
            }
            return
        }
        var responseBean: UpdateDataBean? = null
        if (VelvitraSessionRequest.instance == null) {
            synchronized(VelvitraSessionRequest::class.java) {
                VelvitraSessionRequest.instance = VelvitraSessionRequest()
            }
        }
        VelvitraSessionRequest.instance!!.getAuthTokenObservable()
            .flatMap({ token ->
                val params = JsonObject()
                params.addProperty("spaceId", spaceId)
                params.addProperty("targetUserId", targetUserId)
                if (VelvitraSessionRequest.instance == null) {
                    synchronized(VelvitraSessionRequest::class.java) {
                        VelvitraSessionRequest.instance = VelvitraSessionRequest()
                    }
                }
                val updateCache: SpaceUpdateCache = VelvitraSessionRequest.instance!!
                // Reading the count here, after the lazy creation above, means the shared instance
                // exists even if it was cleared between the call and the token's arrival.
                params.addProperty("updateCount", updateCache.getSpaceUpdateCount(spaceId))
                RetrofitManager.getInstance()
                    .createApiService()
                    .removeMember(token, params)
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // Completion without a response passes null to BeanResultCallbackFunction, and a
                // failure goes to doOnError instead.
                BeanResultCallbackFunction(callback).invoke(responseBean)
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Checks a space key with the server. The key itself is not sent, only a digest of the three
     * strings joined with no separator. For example, spaceId s1, timestamp 100 and key k are
     * digested as s1100k.
     */
    fun verifySpaceKey(spaceId: String, timestamp: String, key: String, callback: RetryHandler?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }
        var responseBean: CommonResponseBean.CommonResponseChildBean? = null
        // The token comes from a fresh createAuthTokenSource, not from the shared session request's
        // authTokenObservable, and no updateCount is sent.
        VelvitraSessionRequest().createAuthTokenSource()
            .flatMap({ token ->
                val apiService = RetrofitManager.getInstance().createApiService()
                // buildJsonObject builds the body from the three pairs. The timestamp is sent as
                // given and is also part of the digested string, so both must use the same value.
                apiService.verifySpaceKey(
                    token, buildJsonObject(
                        "spaceId" to spaceId,
                        "timestamp" to timestamp,
                        // The key sent is the MD5 of spaceId + timestamp + key
                        "key" to DigestHelper.getInstance().digest(spaceId + timestamp + key)
                    )
                )
            }, false, Int.MAX_VALUE)
            .doOnNext { response -> responseBean = response }
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                // The child bean is reported through CommonStatusRunnable, the same path
                // handleJoinRequest uses. It is null when the call completed without emitting a
                // response.
                CommonStatusRunnable(kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = responseBean }, callback).run()
            }
            .doOnError {
                callback?.onError(ApiErrors.fromThrowable(it))
            }.subscribe({ }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
