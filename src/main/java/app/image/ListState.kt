package app.image

/**
 * The state a note list keeps about itself between updates (NoteListFragment holds one, set from
 * any thread). Its callers read no member of it yet.
 */
class ListState
