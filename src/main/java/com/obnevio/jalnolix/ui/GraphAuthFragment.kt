/*
 * Shows the graph authorization prompt and tracks what the user does with it. onCreate logs the
 * show event and binds the activity-scoped GraphAuthViewModel. onViewCreated builds the tip text
 * with a tappable, colored privacy link and wires close, cancel and agree. Views are fetched
 * through findCachedViewById, whose map clearViews and onDestroyView empty so a recreated view is
 * never served stale entries. Close and cancel both record click_cancel and finish the activity,
 * as onCancelClicked does.
 */
package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.task.ui.fragment.CommonClickListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel

class GraphAuthFragment : BaseFragment() {
    lateinit var viewModel: GraphAuthViewModel

    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        const val DEFAULT_VALUE = 0

        /** The agree click's tracking (auth_agree's listener also sends the authorization). */
        @JvmStatic
        fun onAuthClick(fragment: GraphAuthFragment, view: View) = fragment.trackAuthAction("click_agree")

        /** The cancel click: tracked, then the screen closes. */
        @JvmStatic
        fun onCancelClicked(fragment: GraphAuthFragment, view: View) {
            fragment.trackAuthAction("click_cancel")
            fragment.finishActivity()
        }
    }



    fun trackAuthAction( action: String) {
        // Every authorization event goes to the graph tracker under the label authorization, with
        // the account's user id as text.
        GraphTracker.trackGraph("authorization", action, AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on each onCreate, so a recreated fragment records another show_authorization.
        trackAuthAction("show_authorization")
        viewModel = ViewModelProvider(requireActivity()).get(GraphAuthViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.graph_auth_fragment, container, false)
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping cached views here keeps references to the destroyed view hierarchy from
        // outliving it.
        viewCache.clear()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val urlSpan = MarketingUrlSpan(this)
        // The marker search below depends on the localized graph_auth_tip text. The localized
        // marker and the English marker are each styled separately, and styling is skipped when
        // indexOf returns -1.
        val stringBuilder = SpannableStringBuilder(getString(R.string.graph_auth_tip))
        val color =
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.new_evernote_green))
        val privacyIndex = stringBuilder.indexOf("《隐私条款》")
        val privacyIndexEn = stringBuilder.indexOf("《Privacy Policy》")
        if (privacyIndex > 0) {
            // The span covers the whole marker, brackets included: the end is the start plus the
            // marker length, exclusive.
            val letterIndex = privacyIndex + "《隐私条款》".length
            stringBuilder.setSpan(
                urlSpan,
                privacyIndex,
                letterIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            stringBuilder.setSpan(color, privacyIndex, letterIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (privacyIndexEn > 0) {
            val letterIndex = privacyIndexEn + "《Privacy Policy》".length
            stringBuilder.setSpan(
                urlSpan,
                privacyIndexEn,
                letterIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            stringBuilder.setSpan(
                color,
                privacyIndexEn,
                letterIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        (findCachedViewById(R.id.auth_desc) as AppCompatTextView).movementMethod = LinkMovementMethod.getInstance()
        (findCachedViewById(R.id.auth_desc) as AppCompatTextView).text = stringBuilder
        (findCachedViewById(R.id.auth_close) as TextView).setOnClickListener {
            trackAuthAction("click_cancel")
            finishActivity()
        }
        (findCachedViewById(R.id.auth_cancel) as AppCompatTextView).setOnClickListener {
            trackAuthAction("click_cancel")
            finishActivity()
        }
        (findCachedViewById(R.id.auth_agree) as AppCompatTextView).setOnClickListener(CommonClickListener(this, 11))
    }

    // Looks a view up in the fragment's view once and caches it by id
    fun findCachedViewById(id: Int): View? {
        // A cache hit returns at once. On a miss, the fragment view is searched; a null result (no
        // view yet, or an unknown id) is returned without caching, so a later call can retry.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view == null) {
                return null
            }
            viewCache[id] = view
        }
        return view
    }


}
