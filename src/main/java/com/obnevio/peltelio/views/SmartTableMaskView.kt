/*
 * A ConstraintLayout that inflates view_smart_table_mask into itself. The init block runs after
 * whichever of the three constructors is used, so each instance gets the same children.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R

class SmartTableMaskView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_smart_table_mask, this, true)
    }
}
