package com.evernote.ui.workspace.create

import io.reactivex.functions.BiFunction
import com.evernote.ui.validation.TextValidator

/**
 * BiFunction that can validate that both title and description for the [Workspace]
 * is valid for creating a workspace
 */
object TitleDescriptionValidator : BiFunction<String, String, Boolean> {
    override fun apply(title: String, description: String): Boolean {
        // Both must be valid. The description is not checked when the title fails.
        return TextValidator.isValidTitle(title) && TextValidator.isValidDescription(description)
    }
}
