/*
 * Inserts a chosen LaTeX string through the dialog's controller, if one is set. It then reports
 * the checked tab to the dialog's listener as a fixed event name. A checked id matching none of
 * the four tabs reports nothing.
 */
package com.obnevio.peltelio.views

import com.obnevio.R

class FormulaTabListener(private val dialog: InsertLatexDialog) : Function1<String, Unit> {

    override fun invoke(latex: String) {
        with(dialog) {
            latexController?.insertLatex(latex)
            when (rgTab.checkedRadioButtonId) {
                R.id.rb_common_formula -> listener?.invoke("tab_with_common_formula")
                R.id.rb_operator -> listener?.invoke("tab_with_operator")
                R.id.rb_relation_symbol -> listener?.invoke("tab_with_relation_symbol")
                R.id.rb_special_character -> listener?.invoke("tab_with_special_characters")
            }
        }
    }
}
