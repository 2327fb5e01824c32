/*
 * Form for creating an excerpt from just a book name and a cover image. The cover is picked in
 * AlbumActivity, limited to one image, and uploaded by EMSimplyNewExcerptViewModel. The id that
 * the view model publishes in coverLiveData is turned into a URL under the account's service URL
 * and shown with Glide. The create button is enabled only while the name field and coverLiveData's
 * value are both non-empty, and the text watcher and the cover observer each re-check this through
 * updateSaveButton. A loading dialog spans the upload: onActivityResult shows it and the cover
 * observer dismisses it.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.workspace.create.DispatchingClickListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.databinding.LayoutFragmentCyrilinNewExcerptSimplyBinding
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.cyrilin.excerpt.vm.EMSimplyNewExcerptViewModel
import logging3.Timber as Logger
import java.net.URL

class EMSimplyNewExcerptFragment : EvernoteFragment() {

    private var binding: LayoutFragmentCyrilinNewExcerptSimplyBinding? = null

    private val viewModel: EMSimplyNewExcerptViewModel by viewModels()

    /**
     * Skips updates when the text equals the last seen value; lastText starts empty, so an
     * empty-to-empty change does nothing.
     */
    private val textWatcher = object : TextWatcher {
        private var lastText: String? = ""
        override fun afterTextChanged(editable: Editable?) {
            val currentText = editable?.toString()
            if (TextUtils.equals(currentText, lastText)) {
                return
            }
            lastText = currentText
            updateSaveButton()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    /**
     * Request code for the album picker, compared in onActivityResult.
     */
    private val albumRequestCode = 0x01

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return

        // Starts from the intent's data URI, so any OK result carrying one, from any request code,
        // leads to an upload.
        var uri: Uri? = data?.data
        if (requestCode == albumRequestCode && data != null) {
            // For album results, the first checked image's path replaces that URI. An empty or
            // missing list, or a null path, keeps the data URI, which may itself be null.
            val ls = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
            if (ls != null && ls.size > 0) {
                val file = ls[0]
                if (file?.path != null) {
                    uri = Uri.parse(file.path)
                }
            }
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: EMSimplyNewExcerptFragment uri=$uri")
        }
        // With no URI at all, nothing is uploaded and no loading dialog is shown.
        if (uri != null) {
            ShareImageHelper.showLoadingDialog(mActivity, R.string.loading, true, false, null)
            viewModel.uploadExcerptCover(uri)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentCyrilinNewExcerptSimplyBinding.inflate(inflater, container, false)
        binding?.apply {
            val toolbarView = toolbar as Toolbar
            setupToolbar(toolbarView)
            toolbarView.setTitleTextColor(Color.parseColor("#ff2f3134"))

            // Pick a single image from the album as the cover
            layoutExcerptCover.setOnClickListener {
                val intent = Intent(mActivity, AlbumActivity::class.java)
                // Limits the picker to one image, matching the result handling, which reads only
                // element 0 of the returned list.
                intent.putExtra("EXTRA_MAX_COUNT", 1)
                startActivityForResult(intent, albumRequestCode)
            }

            editBookName.addTextChangedListener(textWatcher)

            tvCreate.setOnClickListener(DispatchingClickListener(this@EMSimplyNewExcerptFragment, 5))
        }

        // Observed with the view lifecycle owner, so no manual removal is needed in onDestroyView.
        viewModel.coverLiveData.observe(viewLifecycleOwner, Observer { s ->
            if (s != null) {
                // The emitted value is an id appended to a fixed path: a service URL S and id abc
                // give S/files/common-services/binary-datas/abc.
                val fullUrl = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() +
                        "/files/common-services/binary-datas/" + s
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: EMSimplyNewExcerptFragment updateCoverImage fullUrl=$fullUrl")
                }
                val glideUrl = GlideUrl(URL(fullUrl), Headers.DEFAULT)
                // The memory cache is skipped and only the decoded resource is kept on disk, with
                // the default album drawable used both as placeholder and on error.
                val options = RequestOptions()
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .dontTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                binding?.let {
                    Glide.with(it.imgExcerptCover).load(glideUrl).apply(options).into(it.imgExcerptCover)
                }
                updateSaveButton()
            }
            // Runs for every emission, null included, so a null cover still ends the loading state
            // while leaving the button state unchanged.
            ShareImageHelper.dismissLoadingDialog()
        })

        return binding?.root
    }

    /**
     * Both conditions are required: a typed name with no cover yet, or a cover with an empty name,
     * leaves the button at 0.3 alpha and disabled.
     */
    private fun updateSaveButton() {
        val currentText = binding?.editBookName?.text?.toString()
        if (TextUtils.isEmpty(currentText)) {
            disableSaveButton()
            return
        }

        if (TextUtils.isEmpty(viewModel.coverLiveData.value)) {
            disableSaveButton()
            return
        }

        binding?.tvCreate?.alpha = 1f
        binding?.tvCreate?.isEnabled = true
    }

    private fun disableSaveButton() {
        binding?.tvCreate?.alpha = 0.3f
        binding?.tvCreate?.isEnabled = false
    }

    override fun getFragmentName(): String? {
        return ""
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getToolbarTitle(): String? {
        return resources.getString(R.string.txt_new_simply)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the cache is cleared here, because the cover observer is removed through the view
        // lifecycle owner.
        viewCache.clear()
    }


    val viewCache = mutableMapOf<Int, View>()

    /** The cover's click (FragmentRoutingClickListener, action 7): picks one image from the album. */
    fun openAlbum(view: View) {
        // Opens the same single-image album picker as the cover's inline click handler, with the
        // same request code, so its result goes through onActivityResult the same way.
        val intent = Intent(mActivity, AlbumActivity::class.java)
        intent.putExtra("EXTRA_MAX_COUNT", 1)
        startActivityForResult(intent, albumRequestCode)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
