package uriext

import android.net.Uri
import links.UriUtils

/** The value of the query parameter [name], or null when the link has none (see UriUtils.getQueryParameter). */
fun Uri.getQueryParam(name: String): String? = UriUtils.getQueryParameter(this, name)
