/*
 * A zero-argument callback that passes its fragment to the static CeNoteFragment.describeFragment
 * and returns an empty string as its result.
 */
package com.evernote.ui.note;

import app.functional.NullaryFunction;

public final class FragmentIdAction implements NullaryFunction {

	public final CeNoteFragment fragment;

	public FragmentIdAction(CeNoteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Object invoke() {
		CeNoteFragment.describeFragment(this.fragment);
		return "";
	}
}
