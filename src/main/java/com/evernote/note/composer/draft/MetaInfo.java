/*
 * Holds a note's metadata as typed values in a FieldStore keyed by MetaInfoField, with setters
 * that return the same instance so calls can be chained. Getters either cast the stored value or
 * pass a default for unset fields. App data is a string map stored under APP_DATA_MAP and changed
 * in place by the put, remove and clear helpers. A notebook move is recorded in separate pending
 * fields, and applyMove later copies it into the notebook fields. validate checks the title,
 * source URL and app data, and throws a ValidationException listing every failure.
 */
package com.evernote.note.composer.draft;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.collect.UriConverters;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.util.FieldStore;
import com.evernote.util.StringUtils;
import com.obnevio.R;

import broadcast.ContentClass;
import logging2.Logger2;
import crashlog.CrashLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaInfo extends FieldStore {

	protected static final Logger2 LOG = Logger2.forTag(MetaInfo.class.getSimpleName());

	/**
	 * Keys of the store; each constant records the Java class of the value it holds, returned by
	 * type(). For example, CREATED holds a Long and APP_DATA_MAP holds a Map.
	 */
	public enum MetaInfoField implements Field {
		USER_ID(Integer.class),
		GUID(String.class),
		TITLE(String.class),
		TITLE_QUALITY(Integer.class),
		NOTEBOOK_GUID(String.class),
		LINKED(Boolean.class),
		AUTHOR(String.class),
		POSITION(Position.class),
		ADDRESS(Address.class),
		CREATED(Long.class),
		UPDATED(Long.class),
		SOURCE(String.class),
		SOURCE_URL(String.class),
		SOURCE_APPLICATION(String.class),
		SUBJECT_DATE(Long.class),
		PLACE_NAME(String.class),
		REMINDER(Reminder.class),
		CONFLICT_NOTE_GUID(String.class),
		CONTENT_HASH(byte[].class),
		CONTENT_LENGTH(Long.class),
		CONTENT_CLASS(ContentClass.class),
		NOTE_STATE_MASK(Integer.class),
		NOTE_RESTRICTIONS(Integer.class),
		APP_DATA_MAP(Map.class),
		MOVE_TO_NOTEBOOK_GUID(String.class),
		MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
		USN(Integer.class),
		SIZE(Long.class),
		SIZE_DELTA(Long.class),
		HIGHEST_SERVICE_LEVEL(Integer.class),
		ORIGIN_NOTEBOOK_GUID(String.class),
		ORIGIN_NOTEBOOK_LINKED(Boolean.class),
		NOTEBOOK_MOVED(Boolean.class),
		SUPER_TARGET_NOTEBOOK_LINKED(Boolean.class),
		TEMPLATE_ID(Integer.class);

		private final Class<?> mType;

		private MetaInfoField(Class<?> mType) {
			this.mType = mType;
		}

		@Override
		public Class<?> type() {
			return mType;
		}
	}

	/**
	 * Kept apart from the store: setGuid writes both this member and the GUID field, while getGuid
	 * and toString read only this member.
	 */
	private String guid;

	/**
	 * Keys must be 3 to 32 letters, digits, underscores, dots or hyphens. Values may be up to 4092
	 * characters; whitespace such as tab and newline is allowed, but other control characters are
	 * not.
	 */
	private static final Pattern APP_DATA_KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");
	private static final Pattern APP_DATA_VALUE_PATTERN = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");
	/**
	 * Titles are 1 to 255 characters with no control characters and no line or paragraph
	 * separators, and the first and last characters may not be spaces or separators. For example,
	 * "A" matches with the optional group absent, while " A" fails.
	 */
	private static final Pattern TITLE_PATTERN = Pattern
			.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
	/**
	 * Source URLs are 1 to 4096 characters with no control characters and no line or paragraph
	 * separators; spaces are allowed.
	 */
	private static final Pattern SOURCE_URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

	/**
	 * The defaults are stored before init() runs, and APP_DATA_MAP gets a fresh HashMap so the
	 * app-data helpers have a map to mutate.
	 */
	public MetaInfo() {
		super(MetaInfoField.class);
		this.setTitleQuality(0);
		this.setContentClass(ContentClass.EMPTY);
		this.setField(MetaInfoField.APP_DATA_MAP, new HashMap<String, String>());
		init();
	}

	/**
	 * Returns the stored map itself, not a copy, so putAppData, removeAppData and clearAppData
	 * change the stored data directly.
	 */
	private Map<String, String> getAppDataMap() {
		return (Map<String, String>) this.getField(MetaInfoField.APP_DATA_MAP);
	}

	@Override
	protected FieldStore self() {
		return this;
	}

	public ContentClass getContentClass() {
		return (ContentClass) this.getField(MetaInfoField.CONTENT_CLASS);
	}

	public MetaInfo setCreated(long created) {
		return (MetaInfo) this.setField(MetaInfoField.CREATED, created);
	}

	public byte[] getContentHash() {
		return (byte[]) this.getField(MetaInfoField.CONTENT_HASH);
	}

	/**
	 * A null guid is stored as null; any other value is trimmed first, so " abc " becomes "abc" in
	 * both the member and the GUID field.
	 */
	public MetaInfo setGuid(String guid) {
		if (guid != null) {
			guid = guid.trim();
		}

		StringBuilder builder = new StringBuilder("setGuid() ");
		builder.append(this.guid).append(" -> ").append(guid).append(" ");
		LOG.debug(builder, null);

		this.guid = guid;
		this.setField(MetaInfoField.GUID, guid);
		return this;
	}

	public long getContentLength() {
		return this.getLong(MetaInfoField.CONTENT_LENGTH);
	}

	public MetaInfo setHighestServiceLevel(int highestServiceLevel) {
		return (MetaInfo) this.setField(MetaInfoField.HIGHEST_SERVICE_LEVEL, highestServiceLevel);
	}

	public long getCreated() {
		return this.getLong(MetaInfoField.CREATED);
	}

	public MetaInfo setNoteRestrictions(int restrictions) {
		return (MetaInfo) this.setField(MetaInfoField.NOTE_RESTRICTIONS, restrictions);
	}

	public String getGuid() {
		return this.guid;
	}

	public MetaInfo setNoteStateMask(int stateMask) {
		return (MetaInfo) this.setField(MetaInfoField.NOTE_STATE_MASK, stateMask);
	}

	/**
	 * Passes null as the default so an unset level is not reported as 0; hasHighestServiceLevel
	 * tells whether the field is set.
	 */
	public Integer getHighestServiceLevel() {
		return this.getOrDefault(MetaInfoField.HIGHEST_SERVICE_LEVEL, null);
	}

	public MetaInfo setNotebookMoved(boolean notebookMoved) {
		return (MetaInfo) this.setField(MetaInfoField.NOTEBOOK_MOVED, notebookMoved);
	}

	public boolean isLinked() {
		return this.getBoolean(MetaInfoField.LINKED);
	}

	/**
	 * Only records the pending target; NOTEBOOK_GUID and LINKED stay unchanged until applyMove
	 * runs.
	 */
	public MetaInfo setMoveToNotebook(String notebookGuid, boolean linked) {
		this.setField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID, notebookGuid);
		return (MetaInfo) this.setField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, linked);
	}

	public String getMoveToNotebookGuid() {
		return (String) this.getField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID);
	}

	public MetaInfo setOriginNotebookGuid(String guid) {
		return (MetaInfo) this.setField(MetaInfoField.ORIGIN_NOTEBOOK_GUID, guid);
	}

	public boolean isMoveToNotebookGuidLinked() {
		return this.getBoolean(MetaInfoField.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
	}

	public MetaInfo setOriginNotebookLinked(boolean linked) {
		return (MetaInfo) this.setField(MetaInfoField.ORIGIN_NOTEBOOK_LINKED, linked);
	}

	public int getNoteStateMask() {
		return this.getInt(MetaInfoField.NOTE_STATE_MASK);
	}

	public MetaInfo setPlaceName(String placeName) {
		return (MetaInfo) this.setField(MetaInfoField.PLACE_NAME, placeName);
	}

	public String getNotebookGuid() {
		return (String) this.getField(MetaInfoField.NOTEBOOK_GUID);
	}

	public MetaInfo setPosition(@NonNull Position position) {
		return (MetaInfo) this.setField(MetaInfoField.POSITION, position);
	}

	public String getOriginNotebookGuid() {
		return this.getOrDefault(MetaInfoField.ORIGIN_NOTEBOOK_GUID, null);
	}

	public MetaInfo setReminder(@NonNull Reminder reminder) {
		return (MetaInfo) this.setField(MetaInfoField.REMINDER, reminder);
	}

	public String getPlaceName() {
		return (String) this.getField(MetaInfoField.PLACE_NAME);
	}

	public MetaInfo setSize(long size) {
		return (MetaInfo) this.setField(MetaInfoField.SIZE, size);
	}

	/**
	 * Falls back to Position.EMPTY when no position is stored, so callers receive a non-null
	 * value.
	 */
	@NonNull
	public Position getPosition() {
		return this.getOrDefault(MetaInfoField.POSITION, Position.EMPTY);
	}

	public MetaInfo setSizeDelta(long sizeDelta) {
		return (MetaInfo) this.setField(MetaInfoField.SIZE_DELTA, sizeDelta);
	}

	/**
	 * A Reminder created here for a missing field is not stored, so edits to it are lost unless it
	 * is passed to setReminder.
	 */
	public Reminder getReminder() {
		Reminder r = (Reminder) this.getField(MetaInfoField.REMINDER);

		if (r == null) {
			r = new Reminder();
		}

		return r;
	}

	public MetaInfo setSource(String source) {
		return (MetaInfo) this.setField(MetaInfoField.SOURCE, source);
	}

	public long getSize() {
		return this.getLongOrDefault(MetaInfoField.SIZE, 0);
	}

	public MetaInfo setSourceApplication(String sourceApplication) {
		return (MetaInfo) this.setField(MetaInfoField.SOURCE_APPLICATION, sourceApplication);
	}

	public long getSizeDelta() {
		return this.getLongOrDefault(MetaInfoField.SIZE_DELTA, 0);
	}

	public MetaInfo setSourceUrl(String sourceUrl) {
		return (MetaInfo) this.setField(MetaInfoField.SOURCE_URL, sourceUrl);
	}

	public String getSource() {
		return (String) this.getField(MetaInfoField.SOURCE);
	}

	public MetaInfo setSubjectDate(long subjectDate) {
		return (MetaInfo) this.setField(MetaInfoField.SUBJECT_DATE, subjectDate);
	}

	public String getSourceApplication() {
		return (String) this.getField(MetaInfoField.SOURCE_APPLICATION);
	}

	public MetaInfo setSuperTargetNotebookLinked(boolean linked) {
		return (MetaInfo) this.setField(MetaInfoField.SUPER_TARGET_NOTEBOOK_LINKED, linked);
	}

	public String getSourceUrl() {
		return (String) this.getField(MetaInfoField.SOURCE_URL);
	}

	/**
	 * Chains the second setField on the result of the first, relying on setField returning this
	 * store.
	 */
	public MetaInfo setNotebook(String notebookGuid, boolean linked) {
		return (MetaInfo) this.setField(MetaInfoField.NOTEBOOK_GUID, notebookGuid).setField(MetaInfoField.LINKED, linked);
	}

	public long getSubjectDate() {
		return this.getLong(MetaInfoField.SUBJECT_DATE);
	}

	public MetaInfo setTemplateId(int templateId) {
		return (MetaInfo) this.setField(MetaInfoField.TEMPLATE_ID, templateId);
	}

	public int getTemplateId() {
		return this.getIntOrDefault(MetaInfoField.TEMPLATE_ID, 0);
	}

	/**
	 * Normalises the title, replaces it with the localized untitled text if it is empty or fails
	 * the title rules, and stores it only when it differs from the current title.
	 */
	public MetaInfo setTitle(String title) {
		if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild()) {
			LOG.debug("setTitle()::new title=" + title, null);
		}

		if (!TextUtils.isEmpty(title)) {
			// Whitespace matched by \s (space, tab, newline, carriage return, form feed, vertical
			// tab) becomes a single space each, so "Shop\tlist" becomes "Shop list". A line
			// separator is not matched by \s, so it stays and then fails the pattern below.
			title = title.trim().replaceAll("\\s", " ");
		}

		// Uses the same rules as TITLE_PATTERN; a null, empty or 300-character title, for example,
		// is replaced by the untitled string.
		if (TextUtils.isEmpty(title) || !Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title)) {
			title = Evernote.getAppContext().getString(R.string.untitled_note);
		}

		// When the stored title is empty the field is always written; otherwise it is written only
		// if the new value is different.
		if (TextUtils.isEmpty(this.getTitle()) || !this.getTitle().equals(title)) {
			this.setField(MetaInfoField.TITLE, title);
		}

		if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild()) {
			LOG.debug("setTitle()::after title changed = " + this.getTitle(), null);
		}
		return this;
	}

	public String getTitle() {
		return (String) this.getField(MetaInfoField.TITLE);
	}

	public MetaInfo setTitleQuality(int quality) {
		return (MetaInfo) this.setField(MetaInfoField.TITLE_QUALITY, quality);
	}

	public int getTitleQuality() {
		return this.getInt(MetaInfoField.TITLE_QUALITY);
	}

	public MetaInfo setUpdated(long updated) {
		return (MetaInfo) this.setField(MetaInfoField.UPDATED, updated);
	}

	public long getUpdated() {
		return this.getLong(MetaInfoField.UPDATED);
	}

	/**
	 * The stored USER_ID is the account's sort key; getAccount later looks accounts up by this
	 * integer.
	 */
	public MetaInfo setUserId(@NonNull Account2 account) {
		this.setField(MetaInfoField.USER_ID, AccountUtils.getAccountSortKey(account));
		return this;
	}

	/** Reads the stored values of the note again (after they changed in the database). */
	public MetaInfo refresh() {
		// Needs USER_ID and LINKED set beforehand, since getAccount and isLinked read them to
		// decide what to fill.
		notemeta.NoteMetaFactory.fill(getAccount(), this, isLinked());
		return this;
	}

	public int getUsn() {
		return this.getInt(MetaInfoField.USN);
	}

	public MetaInfo setUsn(int usn) {
		return (MetaInfo) this.setField(MetaInfoField.USN, usn);
	}

	public boolean hasAppData() {
		return !this.getAppDataMap().isEmpty();
	}

	/**
	 * Collects every failure before throwing. Each key or field keeps one error code, and a later
	 * failing check overwrites an earlier one.
	 */
	public void validate() throws ValidationException {
		CrashLog.log("Metainfo.validate()");
		Map<MetaInfoField, ValidationException.ErrorCode> fieldErrors = new HashMap<MetaInfoField, ValidationException.ErrorCode>();
		Map<String, ValidationException.ErrorCode> appDataErrors = new HashMap<String, ValidationException.ErrorCode>();

		// APP DATA VALIDATIONS
		Matcher appDataKeyMatcher;
		Matcher appDataValueMatcher;
		Map<String, String> mAppData = getAppDataMap();

		if (mAppData != null && !mAppData.isEmpty()) {
			for (String key : mAppData.keySet()) {
				String value = mAppData.get(key);

				// Example: the key "ab" is too short, so it gets INVALID_LENGTH here. The key
				// pattern also fails, so REGEX_MISMATCH replaces that code.
				if (key.length() < 3 || key.length() > 32) {
					appDataErrors.put(key, ValidationException.ErrorCode.INVALID_LENGTH);
				}

				appDataKeyMatcher = APP_DATA_KEY_PATTERN.matcher(key);

				if (!appDataKeyMatcher.matches()) {
					appDataErrors.put(key, ValidationException.ErrorCode.REGEX_MISMATCH);
				}

				// A value of 4093 characters is marked here, then overwritten by
				// APP_DATA_REGEX_MISMATCH, then set back to INVALID_APP_DATA_LENGTH by the
				// combined-length check.
				if (value != null && value.length() > 4092) {
					appDataErrors.put(key, ValidationException.ErrorCode.INVALID_APP_DATA_LENGTH);
				}

				// Null values skip every value check, so a key mapped to null fails only on the
				// key rules.
				if (value != null) {
					appDataValueMatcher = APP_DATA_VALUE_PATTERN.matcher(value);

					if (!appDataValueMatcher.matches()) {
						appDataErrors.put(key, ValidationException.ErrorCode.APP_DATA_REGEX_MISMATCH);
					}
				}

				// The pair can fail even when each part passes on its own: a 32-character key plus
				// a 4064-character value gives 4096, which is over 4095.
				if (value != null && (key.length() + value.length()) > 4095) {
					appDataErrors.put(key, ValidationException.ErrorCode.INVALID_APP_DATA_LENGTH);
				}
			}
		}

		// TITLE VALIDATIONS
		String title = this.getTitle();

		// Only null or empty titles and titles over 255 characters trigger this; the check for
		// length below 1 adds nothing beyond the empty check.
		if (TextUtils.isEmpty(title) || title.length() < 1 || title.length() > 255) {
			fieldErrors.put(MetaInfoField.TITLE, ValidationException.ErrorCode.INVALID_LENGTH);
		}

		// A null title skips the pattern and keeps INVALID_LENGTH. An empty title also fails the
		// pattern, so REGEX_MISMATCH overwrites its length error.
		if (title != null) {
			Matcher titleMatcher = TITLE_PATTERN.matcher(title);
			if (!titleMatcher.matches()) {
				fieldErrors.put(MetaInfoField.TITLE, ValidationException.ErrorCode.REGEX_MISMATCH);
			}
		}

		// SOURCE URL VALIDATIONS
		String source_url = this.getSourceUrl();

		// No URL set means no check, but an empty string fails because the pattern needs at least
		// one character.
		if (source_url != null) {
			Matcher sourceUrlMatcher = SOURCE_URL_PATTERN.matcher(source_url);
			if (!sourceUrlMatcher.matches()) {
				fieldErrors.put(MetaInfoField.SOURCE_URL, ValidationException.ErrorCode.REGEX_MISMATCH);
			}
		}

		// Throws only when something failed; both maps are passed even when one of them is empty.
		if (!fieldErrors.isEmpty() || !appDataErrors.isEmpty()) {
			CrashLog.log("Metainfo.validate() :: found errors = " + StringUtils.join(fieldErrors.entrySet()) +
					" appDataErrors = " + StringUtils.join(appDataErrors.entrySet()));
			throw new ValidationException(fieldErrors, appDataErrors);
		}
	}

	public boolean hasAuthor() {
		return this.hasField(MetaInfoField.AUTHOR);
	}

	public boolean hasHighestServiceLevel() {
		return this.hasField(MetaInfoField.HIGHEST_SERVICE_LEVEL);
	}

	public boolean hasLocation() {
		return this.hasPosition() || this.hasField(MetaInfoField.ADDRESS);
	}

	public boolean hasNoteStateMask() {
		return this.hasField(MetaInfoField.NOTE_STATE_MASK);
	}

	public boolean hasNotebookGuid() {
		return this.hasField(MetaInfoField.NOTEBOOK_GUID);
	}

	/**
	 * A pending move counts only when a target GUID is stored together with either its linked flag
	 * or a user id.
	 */
	public boolean hasMoveToNotebook() {
		return this.hasField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID) && (this.hasField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID_IS_LINKED) ||
				this.hasField(MetaInfoField.USER_ID));
	}

	public boolean hasPlaceName() {
		return this.hasField(MetaInfoField.PLACE_NAME);
	}

	public boolean hasPosition() {
		return this.hasField(MetaInfoField.POSITION);
	}

	public boolean hasReminder() {
		return this.hasField(MetaInfoField.REMINDER);
	}

	public boolean hasSourceUrl() {
		return this.hasField(MetaInfoField.SOURCE_URL);
	}

	public boolean hasTitle() {
		return this.hasField(MetaInfoField.TITLE);
	}

	public boolean hasUsn() {
		return this.hasField(MetaInfoField.USN);
	}

	public boolean isNotebookMoved() {
		return this.getBooleanOrDefault(MetaInfoField.NOTEBOOK_MOVED, false);
	}

	public boolean isOriginNotebookLinked() {
		return this.getBooleanOrDefault(MetaInfoField.ORIGIN_NOTEBOOK_LINKED, false);
	}

	/**
	 * A linked note never syncs here, whatever its restrictions; otherwise the NOTE_RESTRICTIONS
	 * bits decide.
	 */
	public boolean canSync() {
		return !this.isLinked() && UriConverters.isSyncableRestriction(this.getInt(MetaInfoField.NOTE_RESTRICTIONS));
	}

	public boolean isSuperTargetNotebookLinked() {
		return this.getBooleanOrDefault(MetaInfoField.SUPER_TARGET_NOTEBOOK_LINKED, false);
	}

	/**
	 * Does nothing when no move is pending. Otherwise the target becomes the notebook, and the
	 * pending fields are reset to null and false.
	 */
	public MetaInfo applyMove() {
		if (!this.hasMoveToNotebook())
			return this;

		this.setNotebook(this.getMoveToNotebookGuid(), this.isMoveToNotebookGuidLinked());
		this.replaceField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID, null);
		this.replaceField(MetaInfoField.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, false);
		return this;
	}

	public MetaInfo putAllAppData(Map<String, String> data) {
		this.getAppDataMap().putAll(data);
		return this;
	}

	public void clearAppData() {
		this.getAppDataMap().clear();
	}

	public MetaInfo putAppData(String appDataKey, String appDataValue) {
		this.getAppDataMap().put(appDataKey, appDataValue);
		return this;
	}

	@Nullable
	public Account2 getAccount() {
		// Resolves the account from the integer in USER_ID; the result may be null.
		return com.evernote.util.AccountUtils.accountManager().getAccountById(this.getInt(MetaInfoField.USER_ID));
	}

	public MetaInfo removeAppData(String key) {
		this.getAppDataMap().remove(key);
		return this;
	}

	@Override
	public String toString() {
		// Dev builds print only the guid and three fields; other builds append the whole store
		// through super.toString().
		if (buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild()) {
			StringBuilder sb = new StringBuilder();
			sb.append("MetaInfo{");
			sb.append("mGuid='").append(guid).append("', ");
			sb.append(MetaInfoField.NOTEBOOK_GUID.toString()).append("=").append(getNotebookGuid()).append(",");
			sb.append(MetaInfoField.CONTENT_LENGTH.toString()).append("=").append(getContentLength()).append(",");
			sb.append(MetaInfoField.CONFLICT_NOTE_GUID.toString()).append("=").append(getConflictNoteGuid()).append(",");
			sb.append('}');
			return sb.toString();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("MetaInfo{");
		sb.append("mGuid='").append(guid).append("', ");
		sb.append(super.toString());
		sb.append('}');
		return sb.toString();
	}

	@NonNull
	public Address getAddress() {
		return this.getOrDefault(MetaInfoField.ADDRESS, Address.EMPTY);
	}

	public MetaInfo setAddress(@NonNull Address address) {
		return (MetaInfo) this.setField(MetaInfoField.ADDRESS, address);
	}

	/**
	 * A read-only view of the live map, so it reflects later putAppData or removeAppData calls;
	 * writing through it throws UnsupportedOperationException.
	 */
	public Map<String, String> getAppData() {
		return Collections.unmodifiableMap(getAppDataMap());
	}

	public MetaInfo setAuthor(String author) {
		return (MetaInfo) this.setField(MetaInfoField.AUTHOR, author);
	}

	public MetaInfo setConflictNoteGuid(String guid) {
		return (MetaInfo) this.setField(MetaInfoField.CONFLICT_NOTE_GUID, guid);
	}

	public String getAppDataValue(String key) {
		return getAppDataMap().get(key);
	}

	public MetaInfo setContentClass(@NonNull ContentClass contentClass) {
		// A null argument fails at once with NullPointerException instead of being stored.
		return (MetaInfo) this.setField(MetaInfoField.CONTENT_CLASS, Objects.requireNonNull(contentClass));
	}

	public String getAuthor() {
		return (String) this.getField(MetaInfoField.AUTHOR);
	}

	public MetaInfo setContentHash(byte[] contentHash) {
		return (MetaInfo) this.setField(MetaInfoField.CONTENT_HASH, contentHash);
	}

	public String getConflictNoteGuid() {
		return (String) this.getField(MetaInfoField.CONFLICT_NOTE_GUID);
	}

	public MetaInfo setContentLength(long contentLength) {
		return (MetaInfo) this.setField(MetaInfoField.CONTENT_LENGTH, contentLength);
	}
}
