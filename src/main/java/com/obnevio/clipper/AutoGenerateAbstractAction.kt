/*
 * Singleton broadcast action reporting content class AUTO_ABSTRACT at version 5.
 */
package com.obnevio.clipper

import broadcast.BaseAction
import broadcast.ContentClass

object AutoGenerateAbstractAction : BaseAction() {

    override fun getAction(): ContentClass {
        return ContentClass.AUTO_ABSTRACT
    }

    override fun getVersion(): Int {
        return 5
    }
}
