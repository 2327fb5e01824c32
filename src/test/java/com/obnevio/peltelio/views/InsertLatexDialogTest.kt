package com.obnevio.peltelio.views

import android.app.Activity
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.LatexCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InsertLatexDialogTest {

    @Test
    fun pickingATabShowsItsPage() {
        signIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = InsertLatexDialog(activity, null, null).apply { show() }
        ShadowLooper.idleMainLooper()
        // the loader hands in the operator, relation and formula lists, and their tabs show
        dialog.bindCache(LatexCache(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf()))
        val symbols = dialog.findViewById<View>(R.id.cl_keyboard_symbol)
        val formulas = dialog.findViewById<View>(R.id.rv_formula)
        assertEquals(View.VISIBLE, symbols.visibility)

        dialog.findViewById<View>(R.id.rb_common_formula).performClick()
        assertEquals(View.VISIBLE, formulas.visibility)
        assertEquals(View.INVISIBLE, symbols.visibility)

        dialog.findViewById<View>(R.id.rb_special_character).performClick()
        assertEquals(View.VISIBLE, symbols.visibility)
        assertEquals(View.INVISIBLE, formulas.visibility)
    }
}
