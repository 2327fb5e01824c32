/*
 * Ends the app; the Nothing return type marks each call as never returning.
 */
package app.exit

interface Exit {

    fun exit(): Nothing
}
