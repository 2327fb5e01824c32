/*
 * Handles sharing actions for a space: checking a count against paywall limits, sending
 * invitations for chosen recipients, and looking up the space id of a note. Work goes through
 * lazily created singletons, PayWallManager and VelvitraRequest, and results come back through the
 * view or an ErrorListener.
 */
package app.velvitra

import app.errors.ErrorListener
import app.errors.RetryHandler
import com.evernote.sharing.profile.ProfileStartSharingFragment
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.request.VelvitraRequest
import com.obnevio.velvitra.util.PayWallManager
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Consumer

class SharingPresenter(private var view: VelviTraSharingView) {


    companion object {

        /**
         * 判断是否超过限制
         */
        @JvmStatic
        fun exceedsLimit(count: Int, type: String): Boolean {
            // The type string picks the limit: the current paywall's sharable count or member
            // count, and any other string falls back to 3.
            val limit: Int = if (type == "sharableCountLimit") {
                // 空间限制个数
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        // Checked again under the lock so a caller that waited does not replace an
                        // instance another caller just created.
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                PayWallManager.instance!!.getCurrentPayWall().getSharableCountLimit()
            } else if (type == "memberCountLimit") {
                // 空间成员限制个数
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                PayWallManager.instance!!.getCurrentPayWall().getMemberCountLimit()
            } else
                3
            // The comparison is strict: with a limit of 3, a count of 3 is allowed and 4 exceeds
            // it.
            return count > limit
        }

    }

    /**
     * 邀请列表中的用户
     */
    fun inviteUsers(uid: String, uidlist: List<ProfileStartSharingFragment.SharingRecipient>) {
        val inviteUserInfoBeanList = ArrayList<InviteUserInfoBean>()
        for (i in uidlist.indices) {
            // One bean per recipient, in list order, carrying its user id, contact id and chosen
            // permission.
            val vo = InviteUserInfoBean()
            vo.setRequestUserId(uidlist[i].recipient.mUserId)
            vo.setEmail(uidlist[i].recipient.mContactId)
            vo.setPhone(uidlist[i].recipient.mContactId)
            vo.setRole(uidlist[i].permission)
            inviteUserInfoBeanList.add(vo)
        }
        if (VelvitraRequest.instance == null) {
            synchronized(VelvitraRequest::class.java) {
                VelvitraRequest.instance = VelvitraRequest()
            }
        }
        // cancel() is the success path and reports (true, 0); onError reports false with the API
        // code. Both cast the view, so the view must be a CooperationSpaceStartSharingFragment.
        VelvitraRequest.instance!!.inviteUsers(uid,inviteUserInfoBeanList, object : RetryHandler {
            override fun cancel() {
                (view as CooperationSpaceStartSharingFragment).onInviteResult(true, 0)
            }

            override fun onError(e: ApiErrors.ApiError) {
                (view as CooperationSpaceStartSharingFragment).onInviteResult(false, e.code)
            }
        })

    }

    fun loadNoteInfo(uid: String, listener: ErrorListener) {
        // Runs the space-id lookup on the io scheduler and delivers on the main thread; a failed
        // lookup is replaced by an empty string, so the listener is still called.
        val response = VelviTraNoteDao().getSpaceIdForNote(uid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem("")
        response.subscribe(Consumer<String> { errorLabel->
            //发送通知
            listener.dispatch(errorLabel)
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

}
