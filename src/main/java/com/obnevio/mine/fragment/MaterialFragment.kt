/*
 * A fragment that lists profile background materials for one tab, free or VIP, chosen by the
 * "key_extra_tag" argument. onViewCreated registers with the event bus, builds the adapter from
 * the VIP flag, the account auth token and the default url, and starts the HOME_BACKGROUND load.
 * The materials are fetched on the io scheduler, then filtered and sorted on the main thread
 * before going to the adapter. Selections go through VipClickListener, which posts a RightsTag,
 * and updateSelectStatus reacts to that tag. The load is disposed in onDestroyView, and the bus
 * registration is dropped in onDestroy.
 */
package com.obnevio.mine.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.android.ce.ConsumerWrapper
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.mine.adapter.ChooseMaterialAdapter
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.material_fragment.*
import logging3.Timber as Logger
import material.MaterialType
import app.rights.RightsTag

class MaterialFragment : BaseFragment() {
    private var adapter: ChooseMaterialAdapter? = null
    private var disposable: Disposable? = null
    /**
     * Holds the tab tag, "extra_free" unless the argument says otherwise. It drives filtering and
     * is posted with selections and compared in updateSelectStatus.
     */
    internal var tag = ""


    companion object {
        /**
         * The list index where the pinned material is inserted, which is the head of the list.
         */
        const val DEFAULT_FLAG = 0
        fun newInstance(tag: String, defaultUrl: String) = MaterialFragment().apply {
            val bundle = Bundle()
            bundle.putString("key_extra_tag", tag)
            bundle.putString("key_extra_default_url", defaultUrl)
            arguments = bundle
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as EvernoteFragmentActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.material_fragment, container, false)
    }

    override fun onDestroyView() {
        // Disposing here stops a load that is still running from calling setMaterials after the
        // list view is gone.
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // A missing tag falls back to the free tab. A tag other than "extra_free" or "extra_vip"
        // lists nothing, since the filter's else branch is false.
        tag = arguments?.getString("key_extra_tag") ?: "extra_free"
        val defaultUrl = arguments?.getString("key_extra_default_url") ?: ""
        val isVip = tag == "extra_vip"
        val ev = account.authToken
        adapter = ChooseMaterialAdapter(isVip, ev, defaultUrl)
        val rcvList = rcv_list
        rcvList.layoutManager = LinearLayoutManager(mActivity)
        rcvList.adapter = adapter
        adapter?.setOnMaterialSelectedListener(VipClickListener(this))
        val materialType = MaterialType.HOME_BACKGROUND
        // The source runs on io. Because observeOn comes before map, both the filtering and the
        // subscriber run on the main thread.
        disposable = Observable.create(ConsumerWrapper(materialType, 2) as io.reactivex.ObservableOnSubscribe<ArrayList<MaterialVip<ProfileBackground>>>)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val materials = ArrayList<MaterialVip<ProfileBackground>>()
                var defaultMaterial: MaterialVip<ProfileBackground>? = null
                it.forEach { bean ->
                    var find = false
                    // The whole map decides; a bean with a null or empty map is never listed.
                    // Key 1 with value of at least 2 marks a VIP-tab material.
                    val limits = bean.userLimitMap
                    if (!limits.isNullOrEmpty()) {
                        // For example, a map {1→3} puts the material on the VIP tab. Maps {1→1} or
                        // {5→3} put it on the free tab.
                        val isVipMaterial = limits.any { it.key == 1 && it.value >= 2 }
                        find = when (tag) {
                            "extra_free" -> !isVipMaterial
                            "extra_vip" -> isVipMaterial
                            else -> false
                        }
                    }
                    //免费页中 id 为 102 的素材单独放到列表首位
                    if (tag == "extra_free" && bean.id == 102) {
                        // On the free tab, id 102 is held out of the sort and put back at index 0
                        // afterwards. If more than one bean has id 102, the last one wins.
                        defaultMaterial = bean
                        find = false
                    }
                    if (find) {
                        materials.add(bean)
                    }
                }
                // The list is sorted by id, largest first; ids 3, 7, 5 become 7, 5, 3.
                val sortedMaterials = materials.sortedWith(VipIdComparator())
                val result = ArrayList(sortedMaterials)
                defaultMaterial?.run {
                    result.add(DEFAULT_FLAG, this)
                }
                result
            }
            .subscribe({
                adapter?.setMaterials(it)
            }, {
                // A failed load is only logged, so the adapter keeps whatever list it already had.
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "MaterialFragment_fetch data error $it")
                }
            })
    }

    @Keep
    @RxBusSubscribe
    fun updateSelectStatus(info: RightsTag) {
        // A selection made on the other tab clears this tab's selection. A RightsTag carrying this
        // tab's own tag leaves it alone.
        if (info.tag != tag) {
            adapter?.clearSelection()
        }
    }
}
