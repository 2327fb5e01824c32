package com.evernote.ui.templates.gallery

import android.app.Application
import androidx.lifecycle.ViewModel
import app.build.BuildChannel
import app.template.TemplateEndpoint
import cecore.ComponentBase
import cecore.TemplateBridgeBuilder
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.downloader.CeHtmlLoader
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.Account2
import com.evernote.util.FeatureGate
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.inject.Provider

/**
 * The template gallery's part of an account's graph, as Dagger would generate it for
 * [TemplateGalleryInjector]: the builder takes the fragment, its note data and the source (handed in
 * through setTemplateId), and the component fills the fragment's injected fields (the view-model
 * factory of [TemplateGalleryViewModel], the template appliers, the editor's event parser and the
 * feature gate) and builds the JS bridges of its web views. The account-wide and application-wide
 * parts (account, editor controller, event parser, feature gate, template endpoint) come from the
 * account component that hands out the builder.
 */
class TemplateGalleryComponentImpl private constructor(
    private val application: Application,
    private val account: Account2,
    private val editorController: EditorController,
    private val eventParser: CeJavascriptEventParser,
    private val featureGate: FeatureGate,
    private val endpoint: TemplateEndpoint,
    private val noteData: NoteData,
    private val source: String
) : TemplateGalleryInjector {

    class Builder(
        private val application: Application,
        private val account: Account2,
        private val editorController: EditorController,
        private val eventParser: CeJavascriptEventParser,
        private val featureGate: FeatureGate,
        private val endpoint: TemplateEndpoint
    ) : TemplateGalleryInjector.TemplateGalleryInjectorBuilder {
        private var templateId: String? = null
        private var noteData: NoteData? = null
        private var fragment: TemplateGalleryFragment? = null

        override fun setTemplateId(templateId: String): TemplateGalleryInjector.TemplateGalleryInjectorBuilder {
            this.templateId = templateId
            return this
        }

        override fun setNoteData(noteData: NoteData): TemplateGalleryInjector.TemplateGalleryInjectorBuilder {
            this.noteData = noteData
            return this
        }

        override fun setFragment(fragment: TemplateGalleryFragment): TemplateGalleryInjector.TemplateGalleryInjectorBuilder {
            this.fragment = fragment
            return this
        }

        override fun build(): TemplateGalleryInjector {
            checkNotNull(templateId) { "${String::class.java.canonicalName} must be set" }
            checkNotNull(noteData) { "${NoteData::class.java.canonicalName} must be set" }
            checkNotNull(fragment) { "${TemplateGalleryFragment::class.java.canonicalName} must be set" }
            return TemplateGalleryComponentImpl(
                application, account, editorController, eventParser, featureGate, endpoint, noteData!!, templateId!!
            )
        }
    }

    // The editor page downloader, made once for the component.
    private val htmlLoader: CeHtmlLoader by lazy { TemplateBridgeBuilder.htmlLoader(application) }

    private fun viewModels(vararg models: Pair<Class<out ViewModel>, () -> ViewModel>) =
        ViewModelFactory(models.associate { (type, create) -> type to Provider<ViewModel> { create() } })

    override fun inject(instance: TemplateGalleryFragment) {
        val models = TemplateGalleryViewModel_Factory(
            CeOpenLinkParserProvider(Provider { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }),
            Provider { BuildChannel.CURRENT },
            Provider { htmlLoader },
            Provider { TemplateGalleryDataSource_Factory.create().get() as TemplateGalleryEmptyHolder },
            Provider { editorController },
            Provider { endpoint },
            Provider { account },
            Provider { noteData },
            Provider { source }
        )
        instance.viewModelFactory = viewModels(TemplateGalleryViewModel::class.java to { models.get() as TemplateGalleryViewModel })
        // a space template is applied by the space applier of the same account
        instance.templateApplier = TemplateApplier2(account).also { it.spaceApplier = SpaceTemplateApplier(account) }
        instance.personalTemplateApplier = PersonalTemplateApplier(account)
        instance.eventParser = eventParser
        instance.featureGate = featureGate
    }

    // The bridge of one gallery web view.
    override fun builder(): ComponentBase.BridgeBuilder =
        TemplateBridgeBuilder(application, editorController, eventParser, Provider { htmlLoader })
}
