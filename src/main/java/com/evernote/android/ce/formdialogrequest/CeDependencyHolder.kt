package com.evernote.android.ce.formdialogrequest

/**
 * What the editor takes from the application, handed over once in Application.onCreate: the
 * performance monitor host, the image and picker services of the AI talk screen, the HTTP client
 * and the push dependencies.
 */
object CeDependencyHolder {

    @JvmStatic
    var apmDeps: Any? = null

    @JvmStatic
    var imageDeps: Any? = null

    @JvmStatic
    var pickerDeps: Any? = null

    @JvmStatic
    var httpDeps: Any? = null

    @JvmStatic
    var pushDeps: Any? = null
}
