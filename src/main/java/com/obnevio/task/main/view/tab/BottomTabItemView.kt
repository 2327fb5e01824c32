/*
 * A ConstraintLayout subclass with no added behaviour; the JvmOverloads constructor lets XML
 * inflation or code create it.
 */
package com.obnevio.task.main.view.tab

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class BottomTabItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr)
