/*
 * Turns related notes and related content from a context lookup into a short ranked list of
 * wrappers, then into analytics dimensions. buildWrapperList first resolves each note's notebook
 * kind and linked state, then fills the list from the two sources in rounds of two, stamping each
 * item with a running rank held in the static itemIndex. toBundle and toMap turn a wrapper into
 * data type, source and rank values, and mapFromBundle reads a bundle built by toBundle back into
 * a dimension map.
 */
package com.evernote.context;

import android.os.Bundle;

import com.evernote.client.Account2;
import logging2.Logger2;
import com.evernote.common.metrics.analytics.CustomDimension;
import com.evernote.ui.helper.NoteListCursor.NotebookType;
import notestore.RelatedResult;
import app.model2.ContextResult;
import app.image.Note;
import com.evernote.ui.helper.NoteHelper;
import app.image.RelatedContent;

import app.helper.ValueBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wrapper that holds one of a note or related content (only one can back it at
 * a time). Also stores the result position in the list this came from.
 */
public class ContextItemWrapper {
	/**
	 * Cap on the built list; anything past this many items is cut after all rounds are taken.
	 */
	private static final int MAX_LIST_SIZE = 4;
	private static final Logger2 logger = ValueBuilders.newServiceInstance(ContextItemWrapper.class.getSimpleName(), "tag", ContextItemWrapper.class.getSimpleName(), null);
	/**
	 * Running 1-based rank shared by all builds: reset to 1 at the start of each buildWrapperList
	 * and advanced by transferToList after each item it adds.
	 */
	private static int itemIndex;
	
	private Note note = null;
	private RelatedContent relatedContent;
	/**
	 * Position this item got while being built; it is the suffix of the rank dimension.
	 */
	private int rank;
	private boolean noteLinked;
	/**
	 * Null for related content, and for a note whose notebook lookup threw.
	 */
	private NotebookType noteType;

	/**
	 * Builds the wrappers for a context result (what ContextManager fetched or ContextCache kept):
	 * the same interleaving and cap as {@link #buildWrapperList(Account2, RelatedResult)}.
	 */
	public static ArrayList<ContextItemWrapper> buildWrappers(Account2 account, ContextResult contextResult) {
		return buildWrapperList(account, new RelatedResult(contextResult.getNotes(), contextResult.getRelatedContent()));
	}

	/**
	 * The kind of notebook each related note is in, by note guid: BUSINESS for a note of the
	 * account's business, LINKED for another linked note, else PERSONAL. A note whose lookup throws
	 * is logged and left out (it then counts as non-business).
	 */
	private static HashMap<String, NotebookType> buildEntityMap(Account2 account, RelatedResult relatedResult) {
		HashMap<String, NotebookType> entityMap = new HashMap<String, NotebookType>();
		if (relatedResult == null || relatedResult.getNotes() == null) {
			return entityMap;
		}
		NoteHelper noteHelper = account.noteHelper();
		for (Note note : relatedResult.getNotes()) {
			String guid = note.getGuid();
			try {
				NotebookType type = noteHelper.isBusinessNote(guid) ? NotebookType.BUSINESS
						: noteHelper.isLinkedNote(guid) ? NotebookType.LINKED : NotebookType.PERSONAL;
				entityMap.put(guid, type);
			} catch (Exception e) {
				logger.warn("buildEntityMap - exception thrown looking up the notebook type of guid: " + guid, e);
			}
		}
		return entityMap;
	}

	/**
	 * Builds a list of ContextItemWrappers from the given RelatedResult, taking
	 * related content and notes in turns, at most MAX_LIST_SIZE items.
	 */
	public static ArrayList<ContextItemWrapper> buildWrapperList(Account2 account, RelatedResult relatedResult) {
		ArrayList<ContextItemWrapper> list = new ArrayList<ContextItemWrapper>();
		
		HashMap<String, NotebookType> entityMap = buildEntityMap(account, relatedResult);
		HashMap<String, Boolean> noteLinkedStateMap;
		if (relatedResult != null && relatedResult.getNotes() != null) {
			// A note whose lookup throws gets no entry here, so it later reads as not linked.
			noteLinkedStateMap = new HashMap<String, Boolean>();
			for (Note note : relatedResult.getNotes()) {
				String guid = note.getGuid();
				try {
					noteLinkedStateMap.put(guid, account.noteHelper().isLinkedNote(guid));
				} catch (Exception e) {
					logger.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + guid, e);
					e.printStackTrace();
				}
			}
		} else {
			logger.debug("getNoteLinkedStateMap - relatedResult is null or has no notes", null);
			noteLinkedStateMap = new HashMap<String, Boolean>();
		}
		
		Iterator<RelatedContent> relatedContentIterator = null;
		Iterator<Note> notesIterator = null;

		if (relatedResult.getRelatedContent() != null) {
			relatedContentIterator = relatedResult.getRelatedContent().iterator();
		}
		if (relatedResult.getNotes() != null) {
			notesIterator = relatedResult.getNotes().iterator();
		}
		
		// Reset before the transfers so ranks start at 1 and follow insertion order across all
		// four calls.
		itemIndex = 1;
		// Order fixes the ranks. With 3 related contents and 3 notes this adds content ranks 1-2,
		// notes 3-4, content 5, note 6, and the trim keeps only ranks 1-4. The second round only
		// survives when one source had fewer than two items.
		transferToList(relatedContentIterator, list, 2, null, null, RelatedContent.class); // Get up to 2 items from relatedContent iterator
		transferToList(notesIterator, list, 2, entityMap, noteLinkedStateMap, Note.class);

		// Take up to two more of each kind, continuing where the iterators stopped.
		transferToList(relatedContentIterator, list, 2, null, null, RelatedContent.class); // Get up to 2 items from relatedContent iterator
		transferToList(notesIterator, list, 2, entityMap, noteLinkedStateMap, Note.class);
		
		logger.debug("generateContextItemWrapperList - wrapper list contains " + list.size() + " items", null);
		// Example: 1 related content and 5 notes gives content 1, notes 2-3, then notes 4-5; five
		// items, so the fifth is dropped.
		if(list.size() > MAX_LIST_SIZE) {
			list.subList(MAX_LIST_SIZE, list.size()).clear();
			logger.debug("generateContextItemWrapperList - trimmed wrapper list to " + list.size() + " items", null);
		}
		
		return list;
	}

    /**
     * Reads back the keys toBundle writes. The rank is left out for business so that dimension is
     * not sent for it; a key missing from the bundle maps to null.
     */
    public static Map<CustomDimension, String> mapFromBundle(Bundle bundle, boolean business) {
        Map<CustomDimension, String> dimensionMap = new HashMap<CustomDimension, String>();

        dimensionMap.put(CustomDimension.CONTEXT_DATA_TYPE, bundle.getString("CONTEXT_DATA_TYPE"));
        dimensionMap.put(CustomDimension.CONTEXT_SOURCE, bundle.getString("CONTEXT_SOURCE"));
        if (!business) {
            dimensionMap.put(CustomDimension.CONTEXT_RESULT_RANK, bundle.getString("CONTEXT_RESULT_RANK"));
        }

        return dimensionMap;
    }

	/**
	 * Moves up to MAX_ITEMS elements from the iterator, leaving it where it stopped so a later
	 * call continues. A null or empty iterator adds nothing and leaves itemIndex alone. class_ref
	 * picks which wrapper constructor is used; the two maps are read only for notes.
	 */
	private static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> list, final int MAX_ITEMS, HashMap<String, NotebookType> entityMap, HashMap<String, Boolean> noteLinkedStateMap, Class<T> class_ref) {
		int i = 0;
		for(; i < MAX_ITEMS && iterator != null && iterator.hasNext(); i++) {
			if(class_ref == RelatedContent.class) {
				RelatedContent relatedContent = (RelatedContent)iterator.next();
				list.add(new ContextItemWrapper(relatedContent, itemIndex));
			}
			else if(class_ref == Note.class) {
				Note note = (Note)iterator.next();
				// Boolean.TRUE.equals turns a missing linked entry into false, and a missing
				// notebook entry gives a null type, which isBusinessNote treats as non-business.
				list.add(new ContextItemWrapper(note, Boolean.TRUE.equals(noteLinkedStateMap.get(note.getGuid())), entityMap.get(note.getGuid()), itemIndex));
			}
			itemIndex++;
		}
		
		logger.debug("transferToList - moved " + i + " items", null);
	}

	public ContextItemWrapper(Note note, boolean noteLinked, NotebookType noteType, int rank) {
		this.note = note;
		this.noteLinked = noteLinked;
		this.noteType = noteType;
		relatedContent = null;
		this.rank = rank;
	}
	
	/**
	 * Leaves note null, noteLinked false and noteType null, so note-only methods report false for
	 * this wrapper.
	 */
	public ContextItemWrapper(RelatedContent relatedContent, int rank) {
		this.relatedContent = relatedContent;
		this.rank = rank;
	}
	
	public RelatedContent getRelatedContent() {
		return this.relatedContent;
	}
	
	/**
	 * Classified from the source id. The order of checks matters: an id containing both
	 * ".business" and "profile." is "company", and any other id falls through to "news".
	 */
	public String getContextDataType() {
		if (note != null) {
			return "note";
		}
		
		if(relatedContent == null) {
			logger.error("getContextDataType - relatedContent is null; returning type as unknown", null);
			return "unknown";
		}
		
		if(relatedContent.getSourceId().contains(".business")) {
			return "company";
		}
		else if (relatedContent.getSourceId().contains("profile.")) {
			return "people";
		}
		else {
			return "news";
		}
	}
	
	public Note getNote() {
		return note;
	}
	
	/**
	 * Notes get one of two fixed ids chosen by their notebook kind; related content passes its own
	 * source id through, and a wrapper with neither gives null.
	 */
	public String getSourceId() {
        String id = null;
        if (note != null) {
            if (isBusinessNote()) {
                id = "evernote.business";
            } else {
                id = "evernote.personal";
            }
        } else {
            if (note != null) {
                logger.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!", null);
            } else if (relatedContent != null) {
                id = relatedContent.getSourceId();
            } else {
                logger.warn("getSourceId - all items wrapped are null; returning null", null);
            }
        }

        return id;
    }

    /**
     * True only for a note whose type was resolved as BUSINESS; a LINKED, PERSONAL or unresolved
     * note gives false.
     */
    public boolean isBusinessNote() {
        if (note == null) {
            logger.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!", null);
            return false;
        }
		return noteType == NotebookType.BUSINESS;
	}

	/**
	 * Comes from the linked-state lookup made at build time, so it does not change if the note is
	 * moved later.
	 */
	public boolean isNoteLinked() {
		if(note == null) {
			logger.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!", null);
			return false;
		}
		return noteLinked;
	}

    /**
     * Same three values as toMap but under string keys, which mapFromBundle expects. Rank 3, for
     * example, is stored as "context_result_rank_3".
     */
    public Bundle toBundle() {
        Bundle dimensionBundle = new Bundle();
        dimensionBundle.putString("CONTEXT_DATA_TYPE", getContextDataType());
        dimensionBundle.putString("CONTEXT_SOURCE", getSourceId());
        dimensionBundle.putString("CONTEXT_RESULT_RANK", "context_result_rank_" + rank);

        return dimensionBundle;
    }

    /**
     * Unlike mapFromBundle, this always includes the rank, whether or not the note is a business
     * note.
     */
    public Map<CustomDimension, String> toMap() {
        Map<CustomDimension, String> dimensionMap = new HashMap<CustomDimension, String>();
        dimensionMap.put(CustomDimension.CONTEXT_DATA_TYPE, getContextDataType());
        dimensionMap.put(CustomDimension.CONTEXT_SOURCE, getSourceId());
        dimensionMap.put(CustomDimension.CONTEXT_RESULT_RANK, "context_result_rank_" + rank);

        return dimensionMap;
    }
}
