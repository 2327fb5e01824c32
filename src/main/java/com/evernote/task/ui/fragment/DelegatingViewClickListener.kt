/*
 * Turns view clicks into calls on the owner's own handlers. Most codes forward to a static helper
 * on the owner or close it. Code 11 calls a function taking the clicked view, and any code not
 * matched uses the SmartTableAlignView left-align handler.
 */
package com.evernote.task.ui.fragment

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.landing.LoginAuthorizeActivity
import com.evernote.util.KeyboardUtils
import com.evernote.util.AccountUtils
import com.obnevio.clipper.ClipperNoteFragment
import com.obnevio.discoveryinxiang.EverHubRecommendModuleListActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.ralverix.notebook.RalveRixNewNotebookFragment
import com.obnevio.ralverix.notebook.NewNotebookFailureCallback
import com.obnevio.ralverix.notebook.NewNotebookNameHandler
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.view.SelectFavoriteDialog
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardScanResultBottomSheet
import com.obnevio.freetrial.FreeTrialFragment
import com.obnevio.noteReview.ui.NotificationSettingDialog
import com.obnevio.jalnolix.ui.GraphAuthFragment
import com.obnevio.peltelio.views.SmartTableAlignView

/**
 * Dispatches a view click to the owner selected by [requestCode].
 */
class DelegatingViewClickListener(private val thisRef: Any, private val requestCode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (requestCode) {
            0 -> TaskDetailFragment.onBackClick(thisRef as TaskDetailFragment, view)
            1 -> (thisRef as LoginAuthorizeActivity).run {
                // The close event is tracked before the activity finishes.
                AccountUtils.tracker().trackEvent("account_login", "qr_code_authorize", "login_close")
                finish()
            }
            2 -> ClipperNoteFragment.onRecommendCloseClick(thisRef as ClipperNoteFragment, view)
            3 -> (thisRef as EverHubRecommendModuleListActivity).finish()
            4 -> {
                val fragment = thisRef as EMExcerptEditFragment
                // The safe cast and null checks mean nothing happens when the fragment has no
                // activity or no view holds focus. Otherwise the keyboard is hidden using the
                // focused view's window token.
                val activity = fragment.mActivity as EvernoteFragmentActivity?
                activity?.run {
                    currentFocus?.run {
                        KeyboardUtils.hideKeyboard(fragment.mActivity, windowToken, 0)
                    }
                }
            }
            5 -> InnerDialog.onViewClick(thisRef as InnerDialog, view)
            6 -> (thisRef as RalveRixNewNotebookFragment).run {
                // The event is tracked before the create flow starts.
                Tracker.trackEvent("yx_pen", "new_homepage_page", "favorite", null)
                // A successful name goes to a new NewNotebookNameHandler bound to this fragment. A
                // failure goes to the shared NewNotebookFailureCallback instance.
                FavoriteActions.createNewFavorite({ name -> NewNotebookNameHandler(this@run).invoke(name) }, { NewNotebookFailureCallback.INSTANCE.invoke() })
            }
            7 -> SelectFavoriteDialog.onAddFavoriteClick(thisRef as SelectFavoriteDialog, view)
            8 -> CalraZoDeviceDetailFragment.showRenameDialog(thisRef as CalraZoDeviceDetailFragment, view)
            // dismissAllowingStateLoss lets this dismiss still run after the host state has been
            // saved.
            9 -> (thisRef as EverRecCardScanResultBottomSheet).dismissAllowingStateLoss()
            10 -> FreeTrialFragment.showPlanDialog(thisRef as FreeTrialFragment, view)
            // Here thisRef is a function, and it receives the clicked view.
            11 -> (thisRef as (View) -> Unit).invoke(view)
            12 -> (thisRef as NotificationSettingDialog).onPermissionClicked(view)
            13 -> GraphAuthFragment.onCancelClicked(thisRef as GraphAuthFragment, view)
            else -> SmartTableAlignView.alignLeft(thisRef as SmartTableAlignView, view)
        }
    }
}
