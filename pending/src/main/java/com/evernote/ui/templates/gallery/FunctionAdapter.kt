package com.evernote.ui.templates.gallery

/**
 * apply throws if the lambda returns null or anything that is not an fs.w_2.
 */
class FunctionAdapter(@JvmField val function: (Any?) -> Any?) : js.i_2<Any?, fs.w_2<*>> {

    public override fun apply(t: Any?): fs.w_2<*> {
        return function.invoke(t) as fs.w_2<*>
    }

}
