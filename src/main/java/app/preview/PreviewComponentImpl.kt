package app.preview

import android.app.Application
import cecore.ComponentBase
import cecore.TemplateBridgeBuilder
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.downloader.CeHtmlLoader
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.javascript.initializers.NoteData
import javax.inject.Provider

/**
 * The template preview's component, as Dagger would generate it for [PreviewComponentProvider]
 * (DaggerAppComponent hands out its [Builder] with the app's editor controller and CE event
 * parser). The builder takes the application, note data and note content; each bridge built from
 * the component is a [TemplateBridgeBuilder]'s, as the template gallery's.
 */
internal class PreviewComponentImpl private constructor(
    private val application: Application,
    private val editorController: EditorController,
    private val eventParser: CeJavascriptEventParser
) : PreviewComponent {

    class Builder(
        private val editorController: EditorController,
        private val eventParser: CeJavascriptEventParser
    ) : PreviewComponent.PreviewComponentBuilder {
        private var application: Application? = null
        private var noteData: NoteData? = null
        private var noteContent: String? = null

        override fun setApplication(application: Application): PreviewComponent.PreviewComponentBuilder {
            this.application = application
            return this
        }

        override fun setNoteData(noteData: NoteData): PreviewComponent.PreviewComponentBuilder {
            this.noteData = noteData
            return this
        }

        override fun setNoteContent(content: String): PreviewComponent.PreviewComponentBuilder {
            this.noteContent = content
            return this
        }

        // Like Dagger's bound instances, every value must be set before build().
        override fun build(): PreviewComponent {
            checkNotNull(noteData) { "${NoteData::class.java.canonicalName} must be set" }
            checkNotNull(noteContent) { "${String::class.java.canonicalName} must be set" }
            return PreviewComponentImpl(
                checkNotNull(application) { "${Application::class.java.canonicalName} must be set" },
                editorController,
                eventParser
            )
        }
    }

    // The editor page downloader, made once for the component.
    private val htmlLoader: CeHtmlLoader by lazy { TemplateBridgeBuilder.htmlLoader(application) }

    // The bridge of one preview web view.
    override fun builder(): ComponentBase.BridgeBuilder =
        TemplateBridgeBuilder(application, editorController, eventParser, Provider { htmlLoader })
}
