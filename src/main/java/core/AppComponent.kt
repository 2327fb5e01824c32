package core

/**
 * The core part of the application component (com.evernote.ApplicationComponent merges it); no
 * code asks it for anything yet.
 */
interface AppComponent
