package com.obnevio.library

import app.util5.AppUtils

internal class FilterSelectionHandler(
    private val fragment: SuggestLibraryFragment
) : Function2<Int, Filter, Unit> {

    /**
     * Select-query filters open a popup for choosing. All others are applied to the view model at
     * once.
     */
    override fun invoke(indexOfAdd: Int, filter: Filter) {
        if (AppUtils.isSelectQuery(filter)) {
            fragment.show2Pw(
                indexOfAdd,
                filter,
                AppUtils.isSelectQuery(filter)
            )
        } else {
            fragment.viewModel.selectFilterOption(
                indexOfAdd,
                AppUtils.isSelectQuery(filter),
                filter.selectedRadio == null || filter.selectedRadio == false,
                null
            )
            // The "ICON" option also switches the keyword icon on or off.
            if (filter.selectedOption?.optionValue == "ICON") {
                fragment.viewModel.toggleKeywordsIcon()
            }
        }
    }
}
