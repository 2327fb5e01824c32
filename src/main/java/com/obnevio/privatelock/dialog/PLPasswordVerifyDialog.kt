/*
 * Full-screen dialog fragment that asks for the private-lock password, or a face or fingerprint
 * check, and reports the outcome through a VerifyCallbacks holder. Unlock sends the typed text to
 * PrivateLockManager.checkPassword and shows a progress dialog while waiting. It passes the
 * boolean result on, then either dismisses or shows an error text chosen by result code. The host
 * activity is held in portrait while the dialog is shown, and its orientation from attach time is
 * restored on stop. Views come from a cache that is cleared with the view, and a keyboard detector
 * shrinks the illustration while the keyboard is up.
 */
package com.obnevio.privatelock.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.privatelock.util.BiometricVerifier
import com.obnevio.privatelock.util.isChangePwd
import com.obnevio.privatelock.util.isFaceFingerPrintEnabled

/**
 * 密码校验对话框
 */
class PLPasswordVerifyDialog(private val callbacks: VerifyCallbacks) : DialogFragment(),
  View.OnClickListener,
  DialogInterface.OnKeyListener, KeyboardVisibilityDetector.KeyboardStateListener {

  /* 键盘状态监听 */
  private var keyboardWatcher: KeyboardVisibilityDetector? = null

  /* 记录当前Activity方向 */
  private var originalOrientation = -1

  /* 加载等待框 */
  private var progressDialog: ProgressDialog? = null

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // ADJUST_RESIZE shrinks the content when the keyboard opens instead of covering it.
    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    dialog?.window?.run {
      val params = attributes
      params.width = WindowManager.LayoutParams.MATCH_PARENT
      params.height = WindowManager.LayoutParams.MATCH_PARENT
      attributes = params
      clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      val statusBarColor = resources.getColor(R.color.white)
      setNavigationBarColor(Color.BLACK)
      // The light status bar flag needs API 23, so older versions get a gray status bar instead of
      // white.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setStatusBarColor(statusBarColor)
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      } else {
        setStatusBarColor(resources.getColor(R.color.redesign_color_gray))
      }
    }

    // The biometric prompt opens by itself only when the feature is on, the device supports it and
    // the dialog is not in change-password mode.
    if (isFaceFingerPrintEnabled()) {
      BiometricVerifier.takeIf { it.isSupportFaceOrFingerPrints() && !isChangePwd() }
        ?.startVerify(null, this, PasswordVerifyListener(this))
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context !is Activity) return
    // Saves the host's orientation before onResume forces portrait, so onStop can put it back; it
    // stays -1 for a context that is not an Activity.
    originalOrientation = context.requestedOrientation
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.close_btn -> {
        callbacks.getOnCancel()?.invoke()
        dismissAllowingStateLoss()
      }
      R.id.unlock -> {
        // The progress dialog is shown only when the network is reachable, but the check runs
        // either way.
        if (!DisplayUtils.isNetworkUnreachable(context)) {
          getProgressDialog().show()
        }
        PrivateLockManager.checkPassword(findViewCached<EditText>(R.id.password_edit).text.toString()) {
          progressDialog?.takeIf { it.isShowing }?.dismiss()
          //回调密码校验结果
          callbacks.getOnResult()?.invoke(it.data == true)
          // The result is already reported at this point, so the caller hears it even after the
          // fragment is detached; only the UI updates are skipped.
          if (!isAdded || view == null) return@checkPassword
          if (it.isSuccess() && it.data == true) {
            dismissAllowingStateLoss()
          } else {
            findViewCached<AppCompatTextView>(R.id.pwd_error).visibility = View.VISIBLE
            // Code 63214 gets the lock-closed message and -123 the network message. Any other
            // failure, including a success whose data is not true, gets the wrong-password
            // message.
            when {
              it.isCode(63214) -> {
                findViewCached<AppCompatTextView>(R.id.pwd_error).text = getString(R.string.private_lock_verify_password_lock_closed_error)
              }
              it.isCode(-123) -> {
                findViewCached<AppCompatTextView>(R.id.pwd_error).text = getString(R.string.private_lock_verify_password_net_error)
              }

              else -> {
                findViewCached<AppCompatTextView>(R.id.pwd_error).text = getString(R.string.private_lock_verify_password_password_error)
              }
            }
          }
        }
      }
      R.id.forget_password -> {
        (activity)?.run {
          PLForgetPasswordActivity.start(this)
        }
      }
      R.id.face_id -> {
        BiometricVerifier.run {
          // With no enrolled biometrics, show a notice that has one confirm button and stop here.
          if (isNoneEnrolledBiometricVerify()) {
            AlertDialog.Builder(activity)
              .setTitle(resources
                .getString(R.string.private_lock_reset_password_password_notice_title))
              .setMessage(resources
                .getString(R.string.private_lock_verify_password_notice))
              .setCancelable(false)
              .setNegativeButton(resources
                .getString(R.string.private_lock_reset_password_confirm)) { dialog, which ->
                dialog.dismiss()
              }
              .show()
            return
          }

          if (!isFaceFingerPrintEnabled()) {
            //未开启生物认证，点击跳转到功能设置页
            activity?.run {
              startActivity(Intent(this, PLSettingActivity::class.java))
            }
            return
          }

          // The qualified this is needed because inside run, this is BiometricVerifier.
          startVerify(null, this@PLPasswordVerifyDialog, PasswordVerifyListener(this@PLPasswordVerifyDialog))
        }
      }

      R.id.edit_clear -> {
        findViewCached<EditText>(R.id.password_edit).setText("")
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialog?.setOnKeyListener(this)
    return inflater.inflate(R.layout.dialog_pl_password_verify, container, false)
  }

  override fun onDestroyView() {
    keyboardWatcher?.detach()
    super.onDestroyView()
    // Clearing the cache keeps a recreated view from getting views of the old hierarchy.
    viewCache.clear()
  }

  override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
    // Only the key release reports cancel. Returning false leaves the event unconsumed, so the
    // dialog's default back handling still runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
      callbacks.getOnCancel()?.invoke()
    }
    return false
  }

  /* 显示时固定为竖屏 */
  override fun onResume() {
    if (activity != null) {
      // The empty branch leaves the orientation alone when it is already portrait.
      if (activity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      } else {
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }
    }
    super.onResume()
  }

  //软键盘弹起时缩小插画，关闭键盘时恢复
  override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
    val lp: ViewGroup.LayoutParams = findViewCached<ImageView>(R.id.iv_icon).layoutParams
    // The icon is sized from 83% of the screen width. For 1080 px that is 896, and 179 while the
    // keyboard is visible (896 * 0.2).
    val screenWidth = (resources.displayMetrics.widthPixels * 0.83).toInt()
    if (visible) {
      lp.height = (screenWidth * 0.2).toInt()
      lp.width = (screenWidth * 0.2).toInt()
    } else {
      lp.width = screenWidth
      lp.height = screenWidth
    }
    findViewCached<ImageView>(R.id.iv_icon).layoutParams = lp
    return false
  }

  /* 恢复默认方向 */
  override fun onStop() {
    super.onStop()
    if (activity != null) {
      // Restores the orientation saved in onAttach; nothing happens if the activity is already
      // gone.
      if (activity!!.requestedOrientation == originalOrientation) {
      } else {
        activity!!.requestedOrientation = originalOrientation
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    findViewCached<AppCompatTextView>(R.id.face_id).visibility =
      if (BiometricVerifier.isSupportFaceOrFingerPrints()) View.VISIBLE else View.GONE

    // In change-password mode the face button is shown but disabled. The tips text appears only in
    // that mode, and only with biometrics enabled and supported.
    findViewCached<AppCompatTextView>(R.id.face_id).isEnabled = !isChangePwd()

    findViewCached<AppCompatTextView>(R.id.tips).visibility =
      if (isFaceFingerPrintEnabled() && BiometricVerifier.isSupportFaceOrFingerPrints()) {
        if (isChangePwd()) View.VISIBLE else View.GONE
      } else {
        View.GONE
      }
    //点击事件处理
    findViewCached<AppCompatImageView>(R.id.close_btn).setOnClickListener(this)
    findViewCached<AppCompatTextView>(R.id.unlock).setOnClickListener(this)
    findViewCached<AppCompatTextView>(R.id.face_id).setOnClickListener(this)
    findViewCached<AppCompatTextView>(R.id.forget_password).setOnClickListener(this)
    findViewCached<ConstraintLayout>(R.id.edit_clear).setOnClickListener(this)
    // input edit
    findViewCached<EditText>(R.id.password_edit).addTextChangedListener(PasswordTextWatcher(this))
    // The detector is tied to the host activity and detached in onDestroyView.
    keyboardWatcher = KeyboardVisibilityDetector(activity)
    keyboardWatcher?.addListener(this)
  }

  fun getCallbacks() = callbacks

  fun getProgressDialog(): ProgressDialog {
    // Created on first use and reused after that, so repeated unlock taps share one progress
    // dialog.
    progressDialog?.let {
      return it
    }
    val progressDialog = ProgressDialog(activity)
    this.progressDialog = progressDialog
    progressDialog.setMessage(getString(R.string.private_lock_loading))
    progressDialog.isIndeterminate = true
    // The back key can cancel it, but touches outside cannot.
    progressDialog.setCancelable(true)
    progressDialog.setCanceledOnTouchOutside(false)
    return progressDialog
  }

  /**
   * Holds the optional result and cancel lambdas; unset ones stay null and are skipped by the
   * ?.invoke calls.
   */
  class VerifyCallbacks {
    /** 验证结果回调 */
    private var onResult: ((Boolean) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    fun setOnCancel(onCancel: (() -> Unit)?) {
      this.onCancel = onCancel
    }

    fun setOnResult(onResult: ((Boolean) -> Unit)?) {
      this.onResult = onResult
    }

    fun getOnResult(): ((Boolean) -> Unit)? = onResult

    fun getOnCancel(): (() -> Unit)? = onCancel
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }

  /**
   * Maps view ids to views found in the current view; only lookups that found a view are stored.
   */
  private val viewCache = mutableMapOf<Int, View>()

  @Suppress("UNCHECKED_CAST")
  fun <V : View> findViewCached(@IdRes id: Int): V {
    // Checks the cache first, then searches the fragment's view and stores a hit. The cast to V is
    // unchecked, so the caller's type must match the real view.
    return (viewCache[id] ?: view?.findViewById<View>(id)?.also {
      viewCache[id] = it
    }) as V
  }
}
