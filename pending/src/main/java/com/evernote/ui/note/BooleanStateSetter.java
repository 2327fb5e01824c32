/*
 * Stores the received Boolean into the fragment's booleanState field and then rebuilds the toolbar
 * so it reflects that value; the call returns an empty string.
 */
package com.evernote.ui.note;

import app.functional.UnaryFunction;

import java.util.Objects;

public final class BooleanStateSetter implements UnaryFunction {

	public BooleanStateSetter(CeNoteFragment fragment) {
		this.fragment = fragment;
	}

	public final CeNoteFragment fragment;

	@Override
	public final Object invoke(Object obj) {
		CeNoteFragment fragment = this.fragment;
		Boolean state = (Boolean) obj;
		int flag = CeNoteFragment.DEFAULT_FLAG;
		Objects.requireNonNull(fragment);
		fragment.booleanState = state;
		fragment.setupToolbar();
		return "";
	}
}
