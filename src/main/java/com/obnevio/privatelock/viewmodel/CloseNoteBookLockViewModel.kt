/*
 * Turns off the account's private lock or unlocks one notebook, reporting each outcome to
 * stateLiveData as an UpdatePasswordResult. closePrivateLock sends the encrypted password to the
 * repository on an IO coroutine; success or code 63206 leads to applyUnlock, which clears the
 * local lock flag, face/fingerprint status and stored password, then unlocks every notebook and
 * posts UN_LOCKED once the database reports true. cancelNoteBookLock checks the password through
 * PrivateLockManager and unlocks only the given notebook. Failures map code 63213 to
 * PASSWORD_ERROR, then an unreachable network to NETWORK_ERROR, otherwise ERROR.
 */
package com.obnevio.privatelock.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.image.LockState
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.collect.UriConverters
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.CloseLockReq
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import com.obnevio.privatelock.bean.RxPrivacyLockEvent
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.privatelock.util.PrivateLockEncrypt
import com.obnevio.privatelock.util.setFaceFingerPrintStatus
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.obnevio.rxbus.RxBus as EventBus

/**
 * 关闭隐私锁
 * 关闭隐私锁动作：本地 网络
 */
class CloseNoteBookLockViewModel : ViewModel() {
    /**
     * Created on first use inside the IO coroutine of closePrivateLock and reused afterwards.
     */
    private val repository by lazy { PrivateLockRepository() }

    val stateLiveData = MutableLiveData<UpdatePasswordResult>()

    /**
     * 关闭隐私锁的三个动作
     * ① 更新本地隐私锁状态
     * ② 移除本地密码
     * ③ 更新数据库,同步云端:所有已加密的笔记本全部改成不加密
     *
     * @param fromAlreadyClosed 服务器返回隐私锁已关闭时为true，此时不发送SUCCESS结果
     */
    private fun applyUnlock(fromAlreadyClosed: Boolean = false) {
        // 发送关闭隐私锁
        EventBus.getDefault().post(RxPrivacyLockEvent(false))

        UriConverters.log("CloseNoteBookLockViewModel 1.更新本地隐私锁状态 关闭指纹")
        // The local flag and biometric unlock are cleared before the notebook update, so they are
        // off even if that update reports failure.
        AppPreferences.writeBoolean("key_private_lock_status", false)
        setFaceFingerPrintStatus(false)

        UriConverters.log("CloseNoteBookLockViewModel 2.移除本地密码")
        AccountPrefs.putString(Evernote.getAppContext(), "key_for_private_lock_p", "")

        UriConverters.log("CloseNoteBookLockViewModel 3.更新数据库,同步云端,所有已加密的笔记本全部改成不加密")
        // The callback value is compared with == true, so a false or null result posts neither
        // SUCCESS nor the UN_LOCKED event.
        AccountUtils.accountManager().currentAccount().notebooks().updateAllNotebooksUnlocked {
            if (it == true) {
                // When the server said the lock was already closed, closePrivateLock posts
                // ALREADY_CLOSED itself, so SUCCESS is held back here to avoid a second,
                // conflicting result.
                if (!fromAlreadyClosed) stateLiveData.postValue(
                    UpdatePasswordResult.SUCCESS
                )
                // 发送不加锁
                EventBus.getDefault().post(PrivateLockRxEvent(LockState.UN_LOCKED.value))
            }
        }
    }

    /**
     * 取消笔记本隐私锁
     * ① 校验密码
     * ② 校验成功后更新数据库:解锁，并通知笔记列表
     *
     * @param inputPwd 加锁密码明文
     * @param noteBookGuid 笔记本guid
     */
    fun cancelNoteBookLock(
        inputPwd: String,
        noteBookGuid: String
    ) {
        UriConverters.log("CloseNoteBookLockViewModel cancelNoteBookPl noteBookGuid=$noteBookGuid")
        // 校验密码
        PrivateLockManager.checkPassword(inputPwd) {
            UriConverters.log("CloseNoteBookLockViewModel 密码验证结果: $it")

            // Order matters: 63213 gives PASSWORD_ERROR even offline, the network is checked only
            // after that, and a success whose data is not true falls through to the later checks.
            val tempResult = when {
                it.isSuccess() && it.data == true -> UpdatePasswordResult.SUCCESS
                it.commonResponse?.code == 63213 -> UpdatePasswordResult.PASSWORD_ERROR
                DisplayUtils.isNetworkUnreachable(Evernote.getAppContext()) -> UpdatePasswordResult.NETWORK_ERROR
                else -> UpdatePasswordResult.ERROR
            }
            // Posted before the notebook update, so SUCCESS here means the password passed, not
            // that the database change finished.
            stateLiveData.postValue(tempResult)
            // 密码校验成功，关闭隐私锁
            if (tempResult == UpdatePasswordResult.SUCCESS) {
                // 更新数据库:解锁
                AccountUtils.accountManager().currentAccount().notebooks()
                    .updatePrivateLockStatus(noteBookGuid, LockState.UN_LOCKED) {
                        // The unlock event is broadcast only when the single-notebook update
                        // reports true.
                        if (it == true) {
                            // 发送解锁
                            EventBus.getDefault().post(
                                PrivateLockRxEvent(
                                    LockState.UN_LOCKED.value,
                                    noteBookGuid
                                )
                            )
                        }
                    }
            }
        }
    }

    /**
     * UI处理关闭密码动作
     * ① 加密密码，生成请求
     * ② 调用接口关闭隐私锁
     * ③ 关闭成功，更新本地状态
     *
     * @param inputPwd 密码明文
     */
    fun closePrivateLock(inputPwd: String) {
        // Runs on Dispatchers.IO and is cancelled with the ViewModel, in which case no result is
        // posted.
        viewModelScope.launch(Dispatchers.IO) {
            // 密码加密
            val plainPassword = PrivateLockEncrypt.encryptPassword(inputPwd, true)
            // 生成请求
            val reqParam = CloseLockReq(plainPassword)
            // 调接口
            val encryptPassword = repository.closePrivateLock(reqParam)
            UriConverters.log("CloseNoteBookLockViewModel closePrivateLock response=$encryptPassword")
            var tempResult = when {
                // Success hands all reporting to applyUnlock and returns from launch, skipping the
                // final postValue; SUCCESS then comes only from the database callback.
                encryptPassword.isSuccess() -> {
                    applyUnlock()
                    return@launch
                }
                else -> {
                    when (encryptPassword.commonResponse?.code) {
                        63213 -> UpdatePasswordResult.PASSWORD_ERROR
                        // The local unlock still runs, with SUCCESS suppressed, and ALREADY_CLOSED
                        // is posted at the end instead.
                        63206 -> {
                            // 服务器返回隐私锁已关闭
                            applyUnlock(true)
                            UpdatePasswordResult.ALREADY_CLOSED
                        }
                        else -> {
                            // Reached for any other code or a missing commonResponse; the device's
                            // network state decides between NETWORK_ERROR and ERROR.
                            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                                UpdatePasswordResult.NETWORK_ERROR
                            } else {
                                UpdatePasswordResult.ERROR
                            }
                        }
                    }
                }
            }
            // Reached for every non-success response, so each of these cases posts exactly one
            // result.
            stateLiveData.postValue(tempResult)
        }
    }
}
