package com.obnevio.main.activity

import android.view.View

/**
 * A host screen whose bottom bar lies over the lists of its fragments: the end of a list keeps
 * clear of the bar. Fragments and adapters ask their activity through this when it implements it.
 */
interface ContentMarginHost {

    /** Whether the last item of a list needs the extra space at its end. */
    fun isMarginEnabled(): Boolean

    /** Gives the view (the end of a list) the bottom margin that the bar covers. */
    fun updateContentViewMargin(view: View)
}
