package com.obnevio.cyrilin.setting

import androidx.lifecycle.Observer

/**
 *  CyriLinPauseTimeActivity 里 type 为 0，
 *  NoteReviewSettingActivity 里 type 为 1，
 *  其他为 PolishActivity
 */
class LiveDataObserver(val function: (Any?) -> Unit, val type: Int) : Observer<Any> {

    override fun onChanged(data: Any?) {
        // Every type forwards data unchanged, so type has no effect on behaviour.
        when (type) {
            0 -> function.invoke(data)

            1 -> function.invoke(data)

            else -> function.invoke(data)
        }
    }
}
