/*
 * When the animation ends, opens LibrarySearchInputActivity through the fragment's searchLaunch
 * launcher, forwarding the current keywords and always setting from_new_note to false.
 */
package com.obnevio.library

import android.animation.Animator
import android.content.Intent

import android.animation.AnimatorListenerAdapter as SimpleAnimatorListener
import com.obnevio.library.search.LibrarySearchInputActivity

class SuggestSearchAnimationListener(private val fragment: SuggestLibraryFragment) :
    SimpleAnimatorListener() {


    override fun onAnimationEnd(animator: Animator) {
        fragment.searchLaunch.launch(
            Intent(
                fragment.mActivity,
                LibrarySearchInputActivity::class.java
            ).apply {
                fragment.viewModel.keywords.value?.also {
                    // Null or blank keywords omit search_content, so the search screen opens with
                    // no prefilled text.
                    if (!it.isBlank()) {
                        putExtra("search_content", it)
                    }
                }
                putExtra("from_new_note", false)
            }
        )
    }
}
