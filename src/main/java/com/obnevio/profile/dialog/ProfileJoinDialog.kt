/*
 * Joins a shared note from a scheme URL. launch waits for a visible activity, join checks the
 * network, and startJoin checks login, network and the URL's query parameters before asking the
 * sharing service for the link's privilege. Replies arrive on the event bus: the dialog registers
 * in init and unregisters in dismiss, so it gets bus events from construction until dismissal. The
 * privilege handler then opens the note, shows an error, asks the user to apply for permission, or
 * requests a join. The join handler syncs, may store the note locally, and opens it. Both handlers
 * read the fields that startJoin fills in, so startJoin must run first.
 */
package com.obnevio.profile.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import app.ui.dialog.DialogClickListener
import app.ui.dialog.ErrorProgressDialog
import app.ui.dialog.MultiActionClickListener
import com.evernote.Evernote
import com.evernote.client.MessageSyncService
import com.evernote.task.util.StoreUrlUtil
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.db.ProfileDbMaintenance
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.ScannableManager
import flags.FeatureFlags
import sharing.SharingService
import com.obnevio.rxbus.RxBus as EventBus

/**
 * 加入分享笔记的对话框
 */
class ProfileJoinDialog(private val schemeUrl: String) : ErrorProgressDialog() {
    /**
     * Holds the owner-id query parameter as text. It is converted with toIntOrNull when the joined
     * note is stored locally.
     */
    private var position: String? = null
    /**
     * Space-owner id from the link, or "" if absent. It is passed to the permission-request
     * button.
     */
    private var senderName: String? = null
    /**
     * Shard id from the link, defaulted to "". Every path that opens a note sends it along.
     */
    var storeUrl: String? = null
        private set
    /**
     * Note guid from the link. startJoin stops with error 3 when it is missing, so later !! reads
     * rely on that check.
     */
    var noteGuid: String? = null
        private set


    /**
     * Registration happens once per instance. dismiss is the only place shown that unregisters it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 打开笔记页面
     */
    private fun openNoteActivity(noteGuid: String, storeUrl: String) {
        // Uses the account's view-note intent when there is one. Otherwise it builds one by hand
        // with the guid extra.
        val intent = AccountUtils.accountManager().getAccount().getNoteHelper().getViewNoteIntent(noteGuid, true)
            ?: Intent().apply { // 未取到intent时,新建查看笔记的intent
                action = "com.obnevio.action.VIEW_NOTE"
                putExtra("note_guid", noteGuid)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        //传递额外的参数
        intent.putExtra("NOTE_STOREURL", StoreUrlUtil.normalize(storeUrl))
        // With a foreground activity, the note opens from it and that activity is finished.
        // Otherwise the application context is used, and it needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        val activity = AccountUtils.visibility().getCurrentActivity()
        if (activity != null) {
            intent.setClass(activity, FeatureFlags.NoteActivityProvider.getActivityClass())
            activity.startActivity(intent)
            activity.finish()
        } else {
            val application = Evernote.getAppContext()
            intent.setClass(application, FeatureFlags.NoteActivityProvider.getActivityClass())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application.startActivity(intent)
        }
        // Dismissing also removes this dialog from the event bus.
        dismiss()
    }


    /**
     * 开始加入笔记
     */
    fun startJoin() {
        //检测下账号是否有效
        if (!AccountUtils.accountManager().isLoggedIn()) {
            // Error codes in this class: 1 not logged in, 2 no network, 3 bad link or failed
            // reply, 4 privilege 0, 5 pending, 6 failedCode.
            showJoinError(1)
            return
        }
        //网络是否通畅
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            showJoinError(2)
            return
        }
        //解析地址,分享地址是否合法,不合法的地址认为分享不合法
        val uri: Uri? = Uri.parse(schemeUrl)
        uri ?: return showJoinError(3)
        noteGuid = uri.getQueryParameter(guidKey)
        storeUrl = uri.getQueryParameter(shardIdKey)
        position = uri.getQueryParameter(ownerIdKey)
        senderName = uri.getQueryParameter(spaceOwnerIdKey)
        // A link without the note guid is treated as a bad link.
        noteGuid ?: return showJoinError(3)
        // Missing optional parameters become "" so the later !! reads cannot throw.
        storeUrl = storeUrl ?: ""
        position = position ?: ""
        senderName = senderName ?: ""
        showProgress()
        // Creates the shared SharingService on first use. The result returns as a
        // FetchSharedPublicLinkPrivilege event.
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        SharingService.instance!!.fetchSharedLinkPrivilege(noteGuid!!, storeUrl!!, defaultMessage)
    }


    /**
     * 响应是否成功加入分享笔记
     */
    @Keep
    @RxBusSubscribe
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {
        //先关闭进度
        dismissProgress()
        //加入笔记失败
        if (bean.httpCode != 200 || (bean.code != 200 && bean.code != pendingCode)) {
            // Reached when httpCode differs from 200, or when code is neither 200 nor the
            // pending code.
            return showJoinError(3)
        } else if (bean.code == pendingCode) {
            // A pending reply shows error 5 and stops before any sync or navigation.
            showJoinError(5)
            return
        }
        // Sync starts before the local insert and the navigation.
        MessageSyncService.startSync(AccountUtils.accountManager().getAccount())
        //先保存数据到本地,再根据这些数据直接打开笔记页面
        // A missing or non-numeric owner id skips the local insert and opens the joined note.
        val ownerId = position!!.toIntOrNull() ?: return openNoteActivity(noteGuid!!, storeUrl!!)
        ProfileDbMaintenance.insertAttachment(noteGuid!!, storeUrl!!, ownerId, object :
            ProfileDbMaintenance.FinishCallback {
            override fun finish() {
                // Navigation waits for the insert's finish callback.
                openNoteActivity(noteGuid!!, storeUrl!!)
            }
        })
    }

    /**
     * 请求返回取得笔记权限
     */
    @Keep
    @RxBusSubscribe
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {
        dismissProgress()
        //取得服务端权限
        if (bean.httpCode != 200) {
            // httpCode is checked before the service code, so a non-200 HTTP reply always shows
            // error 3.
            return showJoinError(3)
        } else if (bean.code == failedCode) {
            return showJoinError(6)
        }

        // A reply with no data throws here.
        val privilege = bean.data!!.privilege
        val userRole = bean.data!!.userRole
        val guid = bean.data!!.guid
        // Roles 1 and 2 open the guid returned by the server. Role 0 depends on privilege. Any
        // other role or privilege ends with nothing shown, because progress was already dismissed.
        when (userRole) {
            1 -> {
                return openNoteActivity(guid!!, storeUrl!!)
            }
            2 -> {
                return openNoteActivity(guid!!, storeUrl!!)
            }
            0 -> {
                //加入笔记
                if (privilege == 0) {
                    showJoinError(4)
                    return
                }
                else if (privilege == 1) {
                    //申请权限
                    val mNoteGuid = noteGuid
                    val mSenderName = senderName
                    // The same dialog is reused as a permission request. The positive button gets
                    // the sender name and this link's guid.
                    setTitle(context.resources.getString(R.string.dialog_apply_permission_title))
                    setMessage(context.resources.getString(R.string.dialog_apply_permission_message))
                    setButton(DialogInterface.BUTTON_POSITIVE,
                        context.resources.getString(R.string.dialog_apply_permission_btn_ok),
                        MultiActionClickListener(mSenderName, mNoteGuid, 0))
                    setButton(DialogInterface.BUTTON_NEGATIVE,
                        context.resources.getString(R.string.dialog_apply_permission_btn_cancel),
                        DialogClickListener(this, 0))
                    show()
                    return
                }
                else if (privilege == 2) {
                    // A join request follows. Its reply comes back through
                    // onResponseFromJoinSharedNote.
                    showProgress()
                    if (SharingService.instance == null) {
                        synchronized(SharingService::class.java) {
                            SharingService.instance = SharingService()
                        }
                    }
                    //加入笔记时
                    SharingService.instance!!.joinSharedNote(guid!!, defaultMessage)
                    return
                }
            }
        }
    }

    companion object {

        /**
         * 打开笔记对话框
         */
        fun launch(schemeUrl: String) {
            //获取当前获得焦点的Activity
            //如果当前处于可见状态直接显示，否则将dialog设置到准备好的Activity时显示
            if (AccountUtils.visibility().getCurrentActivity() != null) { //当前应用处于可见状态,栈顶界面
                // When an activity is visible the join starts now; otherwise it runs once
                // ScannableManager reports a ready activity.
                join(schemeUrl)
                return
            }
            //等待Activity就绪后再加入
            ScannableManager.showWhenReady(object : ScannableManager.ActivityCallback {
                override fun onActivityReady(activity: Activity) {
                    join(schemeUrl)
                }
            })
        }

        /**
         * 加入笔记
         */
        private fun join(schemeUrl: String) {
            // This check shows a toast. startJoin repeats it and reports error 2 through the
            // dialog.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.show(Evernote.getAppContext().resources.getString(R.string.network_is_unreachable), 1)
                return
            }
            // The dialog is not shown here; startJoin shows it through showProgress or an error.
            val dialog = ProfileJoinDialog(schemeUrl)
            dialog.startJoin()
        }

    }
}
