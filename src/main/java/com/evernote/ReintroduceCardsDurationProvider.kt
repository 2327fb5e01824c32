/*
 * Serves AppPrefs.reintroduceCardsDuration through a Provider, reading it on each get(); instance
 * is one shared provider.
 */
package com.evernote

import javax.inject.Provider

class ReintroduceCardsDurationProvider : Provider<Any?> {

    override fun get(): Any {
        return AppPrefs.reintroduceCardsDuration
    }

    companion object {
        @JvmStatic
        val instance = ReintroduceCardsDurationProvider()
    }
}
