package com.obnevio.jalnolix.web

/**
 * Gives a GraphComposer its dependencies (the editor controller); found through the composer's
 * context.
 */
interface GraphComposerComponent {
    fun inject(composer: GraphComposer)
}
