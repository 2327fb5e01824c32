package com.obnevio.ralverix.notebook

internal object CreateTrialNotebookAction : () -> Unit {
    /**
     * Lets the creation check be passed to RalveRixNotebookDatabase.asyncQuery as a plain function.
     */
    override fun invoke() {
        TrialNotebookCreator.autoCreateTrialNotebook()
    }


}
