/*
 * Routes LiveData emissions to handlers chosen by type. The default branch shows the outcome of a
 * private lock password reset on PLResetPwdFragment. That branch first calls
 * betterRemoveDialog(7202) on the fragment, then maps the result: three failure kinds reveal the
 * inline password error text with a matching message, while ERROR and SUCCESS open non-cancelable
 * alert dialogs whose single button hands off to a separate listener. Type 1 accepts any
 * one-argument function as target.
 */
package com.obnevio.ai.preview.fragment

import android.app.AlertDialog
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.DialogClickListener
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSearchFragment
import com.obnevio.ralverix.connect.guide.RalveRixSplashFragment
import com.obnevio.ralverix.view.penstyle.PenStyleDialog
import com.obnevio.ralverix.view.penstyle.PenThickness
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.ui.fragment.PLResetPwdDismissListener
import com.obnevio.privatelock.ui.fragment.PLResetPwdFragment
import com.obnevio.privatelock.viewmodel.ResetPasswordResult

class PasswordResetDispatchObserver(val target: Any, val type: Int) :
    Observer<Any?> {
    /**
     * The suppression covers the casts to a function type and to generic list types, which cannot
     * be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: Any?) {
        when (type) {
            0 -> SetOccupationAIPreviewGuideFragment.onApplyStatusChanged(
                target as SetOccupationAIPreviewGuideFragment,
                t as Int?
            )
            1 -> (target as (Any?) -> Unit)(t)
            2 -> EMExcerptSearchFragment.onSearchResultChanged(
                target as EMExcerptSearchFragment, t as NoteListCursor?
            )
            3 -> RalveRixSplashFragment.observableClick(
                target as RalveRixSplashFragment, t as List<*>?
            )
            4 -> PenStyleDialog.onPenThicknessChanged(target as PenStyleDialog, t as PenThickness?)
            5 -> MainActivity.updateUnreadMessagesCount(target as MainActivity, t as Boolean?)
            else -> {
                val fragment = target as PLResetPwdFragment
                // A null result, or any value not listed below, matches else, so only the dialog
                // removal takes effect.
                val result = t as ResetPasswordResult?
                fragment.betterRemoveDialog(7202)
                when (result) {
                    ResetPasswordResult.INVALID -> {
                        // INVALID, NOT_MATCH and NETWORK_ERROR differ only in the string shown.
                        // Each makes password_error visible before setting its text, and each
                        // needs the fragment's view to exist, because the lookup is cast to a
                        // non-null AppCompatTextView.
                        val errorView = fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView
                        errorView.visibility = View.VISIBLE
                        (fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView)
                            .text = fragment.getString(R.string.private_lock_reset_password_password_invalid)
                    }
                    ResetPasswordResult.NOT_MATCH -> {
                        val errorView = fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView
                        errorView.visibility = View.VISIBLE
                        (fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView)
                            .text = fragment.getString(R.string.private_lock_reset_password_password_not_match)
                    }
                    ResetPasswordResult.NETWORK_ERROR -> {
                        val errorView = fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView
                        errorView.visibility = View.VISIBLE
                        (fragment.view?.findViewById<View>(R.id.password_error) as AppCompatTextView)
                            .text = fragment.getString(R.string.private_lock_forget_password_verify_network_error)
                    }
                    // This dialog cannot be cancelled, so the user must press confirm, which goes
                    // to PLResetPwdDismissListener.
                    ResetPasswordResult.ERROR -> AlertDialog.Builder(fragment.mActivity)
                        .setMessage(
                            fragment.resources
                                .getString(R.string.private_lock_reset_password_password_failure_desc)
                        )
                        .setCancelable(false)
                        .setNegativeButton(
                            fragment.resources.getString(R.string.private_lock_reset_password_confirm),
                            PLResetPwdDismissListener.INSTANCE
                        ).show()
                    // Success also blocks cancelling, but its confirm button uses a
                    // DialogClickListener built from the fragment and 2, not the dismiss listener
                    // used for ERROR.
                    ResetPasswordResult.SUCCESS -> AlertDialog.Builder(fragment.mActivity)
                        .setMessage(
                            fragment.resources
                                .getString(R.string.private_lock_reset_password_password_success_desc)
                        )
                        .setCancelable(false)
                        .setNegativeButton(
                            fragment.resources.getString(R.string.private_lock_reset_password_confirm),
                            DialogClickListener(fragment, 2)
                        ).show()
                    else -> Unit
                }
            }
        }
    }

}
