/*
 * Factory that builds a CeOpenLinkParser from the Moshi instance its provider supplies.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi
import dagger.internal.Factory
import javax.inject.Provider

class CeOpenLinkParserProvider(

        private val moshiProvider: Provider<Moshi>

) : Factory<CeOpenLinkParser> {


    /**
     * Each call asks the provider again and returns a new parser.
     */
    override fun get(): CeOpenLinkParser {

        val moshi = moshiProvider.get()

        return CeOpenLinkParser(moshi)

    }

}
