package com.evernote.qa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.R

/**
 * QA screen of the test preferences ("evernote_banners_qa"): each button shows one of the banners
 * the app puts above its lists and notes, as EvernoteBanner builds it for this account.
 */
class EvernoteBannersQActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = EvernoteBannersQFragment()

    override fun isPinLockable(): Boolean = false
}

/** The banner buttons and the container the chosen banner is shown in. */
class EvernoteBannersQFragment : EvernoteFragment() {

    override fun getToolbarTitle(): String? = mActivity.getString(R.string.qa_banners_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root: View = inflater.inflate(R.layout.fragment_evernote_banners_qa, container, false)
        val bannerContainer = root.findViewById<ViewGroup>(R.id.qa_banner_container)
        root.findViewById<View>(R.id.qa_banner_quota).setOnClickListener {
            EvernoteBanner.showQuotaBanner(mActivity, this, bannerContainer, false)
        }
        root.findViewById<View>(R.id.qa_banner_note_size).setOnClickListener {
            EvernoteBanner.showNoteSizeBanner(mActivity, this, bannerContainer, false)
        }
        root.findViewById<View>(R.id.qa_banner_file_size).setOnClickListener {
            EvernoteBanner.showFileSizeLimitBanner(mActivity, this, bannerContainer, null)
        }
        root.findViewById<View>(R.id.qa_banner_note_count).setOnClickListener {
            EvernoteBanner.show(mActivity, this, bannerContainer, false)
        }
        return root
    }

    override fun getFragmentName(): String = "EvernoteBannersQFragment"
}
