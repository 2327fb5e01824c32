package com.evernote.android.ce.formdialogrequest

import com.evernote.android.media.processor.MediaProcessor

/**
 * The type only chooses the cast on the result. Null passes through, and a result of another class
 * throws ClassCastException.
 */
class FunctionDispatcher(val function: (Any?) -> Any?, val type: Int) : js.i_2<Any?, Any?> {
    override fun apply(value: Any?): Any? {
       when(type){
           0 -> return (function)(value) as FormAction.TextChanged?;
           1 -> return (function)(value) as MediaProcessor.ProgressUpdate?;
           2 -> return (function)(value) as fs.w_2<*>?;
           3 -> return (function)(value) as fs.w_2<*>?;
           4 -> return (function)(value) as kotlin.Boolean?;
           else -> return (function)(value) as List<*>?;
       }
    }
}
