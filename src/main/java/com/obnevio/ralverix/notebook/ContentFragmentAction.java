/*
 * Wraps a no-argument call that reloads the notebook content fragment after sync; invoke always
 * returns null.
 */
package com.obnevio.ralverix.notebook;

public final class ContentFragmentAction implements app.functional.NullaryFunction {

    public final RalveRixNotebookContentFragment fragment;

    public ContentFragmentAction(RalveRixNotebookContentFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final Object invoke() {

        RalveRixNotebookContentFragment.reloadAfterSync(fragment);
        return null;
    }
}
