/*
 * Carries the failures found by MetaInfo.validate: one ErrorCode per failing store field and one
 * per failing app-data key.
 */
package com.evernote.note.composer.draft;

import com.evernote.note.composer.draft.MetaInfo.MetaInfoField;

import java.util.Map;

public class ValidationException extends Exception {

	/**
	 * Both maps are kept as given, and either may be empty.
	 */
	private Map<MetaInfoField, ErrorCode> mErrors;
	private Map<String, ErrorCode> mAppDataErrors;

	public enum ErrorCode {
		INVALID_LENGTH,
		REGEX_MISMATCH,
		INVALID_APP_DATA_LENGTH,
		APP_DATA_REGEX_MISMATCH
	}

	public ValidationException(Map<MetaInfoField, ErrorCode> errors,
			Map<String, ErrorCode> appDataErrors) {
		mErrors = errors;
		mAppDataErrors = appDataErrors;
	}

	public Map<String, ErrorCode> getAppDataErrors() {
		return mAppDataErrors;
	}

	public Map<MetaInfoField, ErrorCode> getErrors() {
		return mErrors;
	}

}
