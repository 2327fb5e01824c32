/*
 * Declares the builder contract that getBridgeAdapter uses: the application, note data and content
 * are set, and then build returns the component.
 */
package app.preview

import android.app.Application
import com.evernote.android.ce.javascript.initializers.NoteData
import cecore.ComponentBase

interface PreviewComponent : ComponentBase {
  interface PreviewComponentBuilder {
    fun setApplication(application: Application): PreviewComponentBuilder
    fun setNoteData(noteData: NoteData): PreviewComponentBuilder
    fun setNoteContent(content: String): PreviewComponentBuilder
    fun build(): PreviewComponent
  }
}
