package com.evernote.ui.long_image.share

internal object ShareErrorLoggerAlt : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        zy.b_2.b(6, null, t, null)
    }
}
