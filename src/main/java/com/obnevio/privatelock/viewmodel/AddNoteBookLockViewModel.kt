/*
 * Creates the account's private lock and locks single notebooks, reporting results only through
 * two LiveData fields. createPrivateLock encrypts the input, sends it to the repository on an IO
 * coroutine, applies local side effects on success or code 63207, then posts the response to
 * createResult. lockNoteBook verifies the password through PrivateLockManager, posts the outcome
 * to lockStatus, and only on a pass marks one notebook LOCKED and broadcasts a PrivateLockRxEvent
 * with its guid.
 */
package com.obnevio.privatelock.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.image.LockState
import com.evernote.AppPreferences
import com.evernote.android.collect.UriConverters
import com.evernote.util.AccountUtils
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.CreateLockReq
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import com.obnevio.privatelock.bean.RxPrivacyLockEvent
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.privatelock.util.PrivateLockEncrypt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.obnevio.rxbus.RxBus as EventBus

/**
 * 笔记本添加隐私锁
 */
class AddNoteBookLockViewModel : ViewModel() {
    /**
     * Built on first access, which happens inside the IO coroutine, and reused by later calls.
     */
    private val repository by lazy {
        PrivateLockRepository()
    }

    /**
     * Gets the repository response for every createPrivateLock call that runs to the end, whatever
     * its outcome; postValue is used because it is set off the main thread.
     */
    val createResult = MutableLiveData<PrivateLockResponse<Boolean>>()

    /**
     * 添加隐私笔记本
     * ① 添加隐私锁
     *
     * @param inputPwd 密码
     * @param noteBookGuid 笔记本guid
     */
    fun createPrivateLock(inputPwd: String, noteBookGuid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // 1.密码加密
            val plainPassword = PrivateLockEncrypt.encryptPassword(inputPwd, true)
            // 2.生成请求
            val reqParam = CreateLockReq(plainPassword, plainPassword)
            // 3.添加隐私锁
            val encryptPassword = repository.createPrivateLock(reqParam)

            UriConverters.log("AddNoteBookLockViewModel createPrivateLock noteBookGuid=$noteBookGuid 添加隐私锁结果: ${encryptPassword.data}")
            // Every branch yields the same response object unchanged; the branches differ only in
            // their side effects.
            val response = when {
                encryptPassword.isSuccess() -> {
                    val lockState = LockState.LOCKED
                    // A non-empty guid locks that one notebook; an empty guid only turns on the
                    // account-level lock, so the state event and RxPrivacyLockEvent(true) are
                    // posted instead of a notebook update.
                    if (noteBookGuid.isNotEmpty()) {
                        // 把笔记本状态改成加锁
                        AccountUtils.accountManager().currentAccount().notebooks()
                            .updatePrivateLockStatus(noteBookGuid, lockState, null)
                        // 发送隐私笔记本状态
                        EventBus.getDefault().post(PrivateLockRxEvent(lockState.value, noteBookGuid))
                    } else {
                        // 笔记本guid为空
                        // 发送隐私状态
                        EventBus.getDefault().post(PrivateLockRxEvent(lockState.value))
                        // 发送加锁
                        EventBus.getDefault().post(RxPrivacyLockEvent(true))
                    }
                    // 添加成功，代表服务器已经打开隐私锁
                    AppPreferences.writeBoolean("key_private_lock_status", true)
                    // The password is stored locally only in this success branch.
                    PrivateLockEncrypt.saveLockPwdToLocal(inputPwd, true)
                    encryptPassword
                }
                // With an empty guid, code 63207 sets the local flag and posts the same two events
                // as success but stores no password; with a guid it changes nothing.
                encryptPassword.isCode(63207) -> {
                    // 笔记本guid为空时只更新本地状态
                    if (noteBookGuid.isEmpty()) {
                        EventBus.getDefault().post(PrivateLockRxEvent(LockState.LOCKED.value))
                        EventBus.getDefault().post(RxPrivacyLockEvent(true))
                        AppPreferences.writeBoolean("key_private_lock_status", true)
                    }
                    encryptPassword
                }
                else -> encryptPassword
            }

            createResult.postValue(response)
        }
    }

    /**
     * 笔记本加锁
     * ① 校验密码
     * ② 更新数据库：加锁
     * ③ EventBus:通知笔记列表
     *
     * @param inputPwd 密码
     * @param noteBookGuid 笔记本guid
     */
    fun lockNoteBook(
        inputPwd: String,
        noteBookGuid: String
    ) {
        PrivateLockManager.verifyPassword(inputPwd) {

            UriConverters.log("AddNoteBookLockViewModel addNoteBookPrivateLock 密码验证结果$it")
            // Posted before any database change, so observers learn of a failed check even though
            // nothing else happens.
            lockStatus.postValue(it)
            if (it) {
                // 加锁
                val lockState = LockState.LOCKED
                // 1.更新数据库:加锁
                AccountUtils.accountManager().currentAccount().notebooks()
                    .updatePrivateLockStatus(noteBookGuid, lockState, null)
                // 2.通知笔记列表
                EventBus.getDefault().post(
                    PrivateLockRxEvent(
                        lockState.value,
                        noteBookGuid
                    )
                )
            }
        }
    }

    /**
     * Declared after lockNoteBook but initialized with the instance, so it exists before any
     * verify callback writes to it.
     */
    val lockStatus = MutableLiveData<Boolean>()
}
