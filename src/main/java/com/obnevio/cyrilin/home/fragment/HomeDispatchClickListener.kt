package com.obnevio.cyrilin.home.fragment

import android.view.View
import com.obnevio.peltelio.voice.RecordingNotePaywallFragment
import com.obnevio.peltelio.voice.RecordingNotePaywallUiModel

/**
 * One click listener for several screens: [kind] picks the action, and [target] and [extra] must
 * have the types that action casts them to. Kind 2 is the unlock row of the recording paywall
 * (target the paywall fragment, extra its ui model).
 */
class HomeDispatchClickListener(
    private val target: Any?,
    private val extra: Any?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            2 -> RecordingNotePaywallFragment.onUnlockClick(
                target as RecordingNotePaywallFragment,
                extra as RecordingNotePaywallUiModel
            )
            else -> throw IllegalArgumentException("HomeDispatchClickListener: no action for kind $kind")
        }
    }
}
