/*
 * Adds the sharing-theme groups read by MaterialGroupLoader to an existing group list. Loading
 * runs on the io scheduler and the merge on the main thread. The resulting observable emits the
 * same list object it was given, with the loaded groups appended.
 */
package com.evernote.ui.long_image.theme

import android.app.Application
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialGroupData
import com.obnevio.material.vip.common.db.MaterialGroupLoader
import io.reactivex.Observable
import io.reactivex.ObservableSource
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import material.MaterialType

internal class GroupsFlatMapper(private val viewModel: ThemeViewModel) : (List<GroupInfo>) -> ObservableSource<out List<GroupInfo>> {
    override fun invoke(it: List<GroupInfo>): ObservableSource<out List<GroupInfo>> =
            Observable.create<MaterialGroupData>(MaterialGroupLoader(viewModel.getApplication<Application>(), MaterialType.SHARING_THEMES))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(ListMapper<MaterialGroupData, List<GroupInfo>>(object : (MaterialGroupData) -> List<GroupInfo> {
                        override fun invoke(groupData: MaterialGroupData): List<GroupInfo> {
                            // Casts and changes the caller's list in place, so the list passed in
                            // must be mutable; a null result appends nothing.
                            val list = it as MutableList<GroupInfo>
                            list.addAll(groupData.result?.groupInfo ?: emptyList())
                            return list
                        }
                    }))
}
