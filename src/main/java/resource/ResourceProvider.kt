package resource

/**
 * Marks an object that serves the app's shared helpers (EvernoteUtils implements it); callers
 * reach the helpers through the object itself, so it declares no members.
 */
interface ResourceProvider
