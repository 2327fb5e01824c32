package services

/**
 * The services part of the application component, which com.evernote.ApplicationComponent hands
 * out as serviceComponent; no code asks it for anything yet.
 */
interface ServiceComponent
