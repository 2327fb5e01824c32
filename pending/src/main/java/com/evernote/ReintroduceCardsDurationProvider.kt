package com.evernote

import di.Provider

class ReintroduceCardsDurationProvider : Provider<Any?> {

    /**
     * Stateless; every call returns the same AppPrefs entry.
     */
    override fun get(): Any {
        return AppPrefs.REINTRODUCE_CARDS_DURATION
    }

    companion object {
        @JvmStatic
        val instance = ReintroduceCardsDurationProvider()
    }
}
