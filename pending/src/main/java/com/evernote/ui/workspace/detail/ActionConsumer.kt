package com.evernote.ui.workspace.detail

import js.f_2

class ActionConsumer(private val function: (Any?) -> Any?, type: Int) : f_2<Any?> {
    private val type = type

    override fun accept(param: Any?){
        // Every type value runs function the same way.
        when (type){
            0 -> function(param)
            else -> function(param)
        }
    }

}
