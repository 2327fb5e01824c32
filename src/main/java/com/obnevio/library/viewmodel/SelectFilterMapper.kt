/*
 * Turns filters into SelectFilters one for one, in input order, keeping each code. A select query
 * takes the value of its selected option, any other filter takes its selected radio as text.
 */
package com.obnevio.library.viewmodel

import androidx.arch.core.util.Function
import app.util5.isSelectQuery
import com.obnevio.library.Filter
import com.obnevio.library.SelectFilter

internal object SelectFilterMapper : Function<List<Filter>, List<SelectFilter>> {
    override fun apply(input: List<Filter>): List<SelectFilter> {
        val ret = arrayListOf<SelectFilter>()
        for (filter in input) {
            if (filter.isSelectQuery()) {
                ret.add(SelectFilter(filter.code, filter.selectedOption?.optionValue))
            } else {
                ret.add(SelectFilter(filter.code, filter.selectedRadio?.toString()))
            }
        }
        return ret
    }
}
