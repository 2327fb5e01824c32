/*
 * Holds one pen style context's color and thickness as LiveData. Each is seeded from
 * PenStyleManager's persisted value on first access and then kept for the life of the view model.
 * PenStyleManager writes through the mutable accessors, and the getters fall back to the persisted
 * value if a holder is empty.
 */
package com.obnevio.ralverix.view.penstyle

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

open class BasePenStyleViewModel(application: Application) : AndroidViewModel(application) {

    private val thicknessData: LiveData<PenThickness> by lazy {
        MutableLiveData<PenThickness>(
            PenStyleManager.getPersistPenThickness()
        )
    }

    private val colorData: LiveData<PenColor> by lazy {
        MutableLiveData(
            PenStyleManager.getPersistPenColor()
        )
    }

    fun getCurrentPenColor(): PenColor = colorLiveData().value ?: PenStyleManager.getPersistPenColor()

    /**
     * The cast always succeeds, because the lazy initializer only ever creates a MutableLiveData.
     */
    fun colorLiveData(): MutableLiveData<PenColor> = colorData as MutableLiveData<PenColor>

    fun thicknessLiveData(): MutableLiveData<PenThickness> =
        thicknessData as MutableLiveData<PenThickness>

    fun getCurrentThickness(): PenThickness =
        thicknessLiveData().value ?: PenStyleManager.getPersistPenThickness()
}
