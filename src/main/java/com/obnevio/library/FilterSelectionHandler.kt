/*
 * Handles a filter picked at a given index. A select-query filter opens the fragment's filter
 * dialog; any other filter is applied at once through the fragment's view model, and an "ICON"
 * option also toggles the keywords icon.
 */
package com.obnevio.library

import app.util5.isSelectQuery

internal class FilterSelectionHandler(
    private val fragment: SuggestLibraryFragment
) : Function2<Int, Filter, Unit> {

    override fun invoke(indexOfAdd: Int, filter: Filter) {
        if (filter.isSelectQuery()) {
            fragment.showFilterDialog(
                indexOfAdd,
                filter,
                filter.isSelectQuery()
            )
        } else {
            fragment.viewModel.selectFilterOption(
                indexOfAdd,
                filter.isSelectQuery(),
                filter.selectedRadio == null || filter.selectedRadio == false,
                null
            )
            if (filter.selectedOption?.optionValue == "ICON") {
                fragment.viewModel.toggleKeywordsIcon()
            }
        }
    }
}
