package com.obnevio.honorCollect

import app.callback2.MaterialListener
import com.evernote.util.FileUtils2
import com.obnevio.honorCollect.model.MaterialWrapper
import com.obnevio.honorCollect.resource.AttachmentResource
import com.obnevio.honorCollect.resource.HtmlResource
import com.obnevio.honorCollect.resource.MaterialResourceBase
import com.obnevio.honorCollect.resource.TextResource

/**
 * This converter aim to convert the [List] of [MaterialWrapper] to the list of [MaterialResourceBase]
 */
class HCResourceFetcher(private val wrappers: List<MaterialWrapper>?) {

    /**
     * Convert the [List] of [MaterialWrapper] to the list of [MaterialResourceBase]
     */
    fun fetch(): MutableList<MaterialResourceBase> {
        val resources = mutableListOf<MaterialResourceBase>()
        wrappers?.let {
            for (wrapper in it) {
                when {
                    // HTML is checked first, so HTML wrappers never become TextResource.
                    wrapper.mimeType?.lowercase()?.contains("text/html") == true ->
                        resources.add(HtmlResource(wrapper).apply { bindCallback(WrapperCallback()) })
                    // Text counts as inline only without a uri. Text backed by a file uri becomes
                    // an attachment.
                    FileUtils2.isTextMimeType(wrapper.mimeType) && wrapper.uri.isNullOrEmpty() ->
                        resources.add(TextResource(wrapper).apply { bindCallback(WrapperCallback()) })
                    else ->
                        resources.add(AttachmentResource(wrapper).apply { bindCallback(WrapperCallback()) })
                }
            }
        }
        return resources
    }

    class WrapperCallback : MaterialListener {

        override fun onMaterialSelected(wrapper: MaterialWrapper) {
            // Every selection appends to the controller's material list.
            HCController.materials.add(wrapper)
        }
    }
}
