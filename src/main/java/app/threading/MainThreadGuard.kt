/*
 * Holds a PostRunnable given at construction and declares no other members.
 */
package app.threading

import com.evernote.android.arch.common.MainThreadFinder as PostRunnable

class MainThreadGuard(private val mainThreadFinder: PostRunnable) {

}
