package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi
import factory.InstanceFactory
import provider.InstanceProvider

class CeOpenLinkParserProvider(

        private val moshiProvider: InstanceProvider<Moshi>

) : InstanceFactory {


    /**
     * Fetches Moshi on every call and returns a new parser each time.
     */
    override fun get(): CeOpenLinkParser {

        val moshi = moshiProvider.get()

        return CeOpenLinkParser(moshi)

    }

}
