package common

/**
 * The type of the app's shared view helpers ([com.evernote.android.collect.ViewUtils]): the
 * factory of the drawing's active nodes together with the hex, easing and view-resource helpers.
 */
interface UtilityContract
