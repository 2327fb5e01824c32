/*
 * When the search transition animation ends, opens the library search screen for a result, passing
 * the current search text (null if absent), the search scope and false.
 */
package com.obnevio.library

import android.animation.Animator
import android.animation.AnimatorListenerAdapter as AnimatorListenerAdapter2
import com.obnevio.library.search.LibrarySearchActivity

class SearchTransitionListener(
    private val fragment: MyLibraryFragment
) : AnimatorListenerAdapter2() {
    override fun onAnimationEnd(animation: Animator?) {
        // documentRequestCode lets the fragment match the result that the search screen returns.
        fragment.startActivityForResult(
            LibrarySearchActivity.createIntent(
                fragment.mActivity,
                fragment.getSearchEditText()?.text?.toString(),
                fragment.getSearchScope(),
                false
            ),
            fragment.documentRequestCode
        )
    }
}
