/*
 * Interface that combines the provider, hook and token-source interfaces it extends, so one built
 * instance serves all of them for a single account. Besides what it inherits, it declares only the
 * nested Builder, which takes the account and produces the component.
 */
package com.evernote.client

import com.evernote.provider.ThirdPartyIntegrationProviderComponent as ProviderComponent
import app.template.TemplateEndpointProvider
import com.evernote.android.ce.formdialogrequest.ComponentBuilderProvider
import com.evernote.messages.InjectorBuilderProvider as MessagesComponentProvider
import com.evernote.messages.card.HvaCarouselPageBinderProvider
import com.evernote.messaging.notesoverview.SharedWithMeComponentProvider
import com.evernote.messaging.notesoverview.filter.SubcomponentProvider
import com.evernote.note.composer.richtext.ComposerHook
import com.evernote.sync.TokenSourceHolder
import com.evernote.ui.templates.gallery.TemplateGalleryComponentProvider
import com.evernote.ui.workspace.detail.InjectorBuilderProvider
import com.obnevio.jalnolix.web.GraphComposerComponent
import com.obnevio.peltelio.latex.InsertLatexComponent

interface AccountComponent : 
	InjectorBuilderProvider, ProviderComponent, HvaCarouselPageBinderProvider, 
	TemplateGalleryComponentProvider, ComposerHook, InsertLatexComponent, 
	GraphComposerComponent, TemplateEndpointProvider, 
	ComponentBuilderProvider, MessagesComponentProvider, SubcomponentProvider, 
	SharedWithMeComponentProvider, 
	TokenSourceHolder 
{
    
    // Takes the Account2 the component serves; setAccount returns the builder so it chains into
    // build().
    interface Builder {
        fun setAccount(account: com.evernote.client.Account2) : Builder

        fun build() : AccountComponent
    }
}
