package component

/**
 * The objects one open note's screen is built with (the note's account and its editor's helpers); the screen
 * holds it while the note is open.
 */
interface NoteComponent
