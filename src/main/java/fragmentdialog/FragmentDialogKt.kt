/*
 * Shows and dismisses one loading dialog per activity, keeping the current dialog as the tag of
 * the activity's android.R.id.content view so that later calls can find it. showLoading first
 * dismisses any stored dialog, then builds a new LoadingDialog, stores it and shows it.
 * dismissLoading dismisses the stored dialog and clears the tag. The Fragment forms forward to the
 * host activity and do nothing when the fragment is detached. Each step runs inside runCatching,
 * so failures are swallowed. setDialogHeight styles a DialogFragment as a full-width dialog at the
 * bottom of the screen.
 */
package fragmentdialog

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evernote.android.ce.formdialogrequest.AppInitHelper as FormDialogServices
import com.obnevio.R
import loadingdialog.LoadingDialog

/**
 * Each read dismisses the host activity's loading dialog and yields null when the fragment has no
 * activity.
 */
internal val Fragment.dismissFragmentLoading: Unit?
    get() = activity?.let { it.dismissLoading() }

internal fun FragmentActivity.dismissLoading() {
    runCatching {
        (findLoadingView(this)?.tag as? Dialog)?.dismiss()
        setLoadingTag(null)
    }
}

// 取 content 视图，其 tag 用于保存当前显示的 loading 弹窗
private fun findLoadingView(activity: FragmentActivity): View? =
    runCatching { activity.findViewById<View>(android.R.id.content) }.getOrNull()

/**
 * True only while the stored dialog is showing; false when no dialog is stored, the tag holds
 * another type, or a lookup throws.
 */
internal fun FragmentActivity.isDismissLoading(): Boolean =
    runCatching {
        (findLoadingView(this)?.tag as? Dialog)?.isShowing ?: false
    }.getOrDefault(false)

// 通过 content 视图的 tag 保存当前的 loading 弹窗
private fun FragmentActivity.setLoadingTag(any: Any?) {
    runCatching {
        findLoadingView(this)?.tag = any
    }
}

internal fun FragmentActivity.showLoading(cancelable: Boolean = true, @StringRes messageReference: Int? = null) {
    runCatching {
        // 关闭上一个 loading
        this.dismissLoading()
        // navigationService 未初始化时抛出异常，不再显示 loading
        FormDialogServices.navigationService
        val builder = LoadingDialog.Builder(this).apply {
            isCanceledOnTouchOutside = true
            isCancelable = cancelable
            message = getString(messageReference ?: R.string.loading)
        }
        val dialog = builder.build()
        // 用 findViewById 的方式给 view 添加 tag ，以区分当前Activity是否显示Loading
        this.setLoadingTag(dialog)
        dialog.show()
    }
}

internal fun Fragment.showLoading(cancelable: Boolean = true, @StringRes messageReference: Int? = null): Unit? =
    activity?.run {
        this.showLoading(cancelable, messageReference)
    }

/**
 * Takes effect only once the dialog exists; a null dialog or window leaves everything unchanged.
 * Outside touches never dismiss the dialog.
 */
internal fun DialogFragment.setDialogHeight(height: Int) {
    dialog?.setCanceledOnTouchOutside(false)
    // window.apply sets the gravity, the animation and a transparent background. Its attributes
    // are then resized to full width and the given height, and assigned back so the window applies
    // them.
    dialog?.window?.let { window ->
        window.attributes = window.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.Talkai_BottomDialog_Animation); setBackgroundDrawableResource(R.color.talkai_transparent) }.attributes?.apply {
            this.width = WindowManager.LayoutParams.MATCH_PARENT
            this.height = height
        }
    }
}
