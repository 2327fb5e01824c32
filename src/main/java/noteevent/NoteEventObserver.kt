package noteevent

/**
 * The tag of the note screen's requests to the service about the open note's events (its co-space changes, its
 * blog state): the screen cancels every request tagged with this class when it is destroyed.
 */
interface NoteEventObserver
