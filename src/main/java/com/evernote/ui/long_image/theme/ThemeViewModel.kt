/*
 * Holds the theme picker's state as LiveData: the group list, the themes of the selected group and
 * the selected theme. loadGroups reads the sharing-theme groups on an I/O thread and passes them
 * through the group mappers to the handler. selectGroup or loadThemes marks one group selected,
 * loads its themes in the background, resolves their thumbnails and publishes the list on the main
 * thread. Every subscription is released in onCleared.
 */
package com.evernote.ui.long_image.theme

import android.app.Application
import android.graphics.BitmapFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.android.ce.ConsumerWrapper
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialAllGroupLoader
import logging3.Timber as AppLogger
import material.MaterialType
import app.vip.group.GroupSelection
import java.io.File

class ThemeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        /**
         * Keeps a previous choice across reloads. If a theme is already selected, only the item
         * with the same id is flagged and selectedTheme is left unchanged; with old id 7 and no id
         * 7 in the new list, nothing is flagged. With no previous choice, the default theme, if
         * present, is flagged and published.
         */
        private fun updateSelection(model: ThemeViewModel, list: List<ThemeData>) {
            val old = model.selectedTheme.value
            if (old != null) {
                list.find { param -> param.materialVip.id == old.materialVip.id }?.isSelected = true
                return
            }
            val selected = list.find { param -> param.isDefaultTheme() }
            if (selected != null) {
                selected.isSelected = true
                model.selectedTheme.value = selected
            }
        }
    }

    // 已经选中的theme
    val selectedTheme = MutableLiveData<ThemeData>()

    // 当前选中分组下的主题列表
    val themeList = MutableLiveData<List<ThemeData>>()

    // 当前素材类型下的分组列表
    val groupList = MutableLiveData<List<GroupSelection>>()

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // 当前分组的主题加载，开始新的加载时取消上一次
    private val themesLoad = io.reactivex.disposables.SerialDisposable().also { disposables.add(it) }

    /**
     * Theme items are changed in place and themeList is not re-posted, so only observers of
     * selectedTheme are notified. The click is tracked only while some group is selected, and the
     * type parameter is added only when that group has a name.
     */
    fun selectTheme(themeData: ThemeData) {
        // 改变选中状态
        themeList.value?.forEach { theme ->
            theme.isSelected = theme.materialVip.id == themeData.materialVip.id
        }
        val groupInfo = groupList.value?.find { it.selected }?.groupInfo
        if (groupInfo != null) {
            val themeId = themeData.materialVip.id.toString()
            val name = groupInfo.name
            val params = LinkedHashMap<String, String>()
            params["theme_id"] = themeId
            if (name != null) {
                params["type"] = name
            }
            Tracker.trackEvent("sharing_convert_picture", "preview_picture", "click_background", null, params)
        }
        // 选中的主题数据变化
        selectedTheme.value = themeData
    }

    fun loadGroups() {
        val application = getApplication<Application>()
        // Groups are read on an I/O thread, flatMap runs every inner stream with no concurrency
        // limit, and errors are only logged.
        disposables.add(
                io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(
                        MaterialAllGroupLoader(application, MaterialType.SHARING_THEMES)
                )).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(DefaultGroupMapper(this)::invoke)
                        .flatMap(GroupsFlatMapper(this)::invoke, false, Int.MAX_VALUE)
                        .subscribe(GroupListLoadedHandler(this)::invoke, { AppLogger.log(6, null, it, null) },
                                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        )
    }

    /** Shows the group's themes; with no group (none loaded) there are no themes to show. */
    fun selectGroup(group: GroupInfo?) {
        if (group != null) {
            loadThemes(group)
        } else {
            themeList.value = emptyList()
        }
    }

    fun loadThemes(themGroup: GroupInfo) {
        // 加载素材
        // 改变选中状态
        groupList.value?.forEach { group ->
            group.selected = group.groupInfo == themGroup
        }
        // Reassigning the same list notifies observers of the selected flags changed just above.
        groupList.value = groupList.value
        val ids = themGroup.materialIds
        val materialList = ArrayList<ThemeData>()
        // For the all-type group, a placeholder with id 1 comes ahead of the loaded themes. The
        // error handler publishes materialList, so a failed load still shows whatever it holds,
        // for example just this entry.
        if (themGroup.isALLType()) {
            materialList.add(ThemeData(MaterialVip<LargeImageTheme>().apply {
                id = 1
            }))
        }
        // Replacing the load means a slow earlier group cannot overwrite the list of a group
        // chosen later.
        themesLoad.set(
                io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(
                        ConsumerWrapper(MaterialType.SHARING_THEMES, 2) as io.reactivex.ObservableOnSubscribe<ArrayList<MaterialVip<LargeImageTheme>>>
                )).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map { materials: ArrayList<MaterialVip<LargeImageTheme>> ->
                            val themes = materials.map { vip ->
                                val thumbnail = vip.entity?.thumbnail
                                // 1：缩略图可用；2：缩略图未加载
                                val downloadState = if (thumbnail.isNullOrEmpty()) {
                                    1
                                } else {
                                    // Glide fetches the thumbnail file synchronously and bypasses
                                    // its memory cache; the blocking call runs on the I/O
                                    // scheduler. Any exception leaves file null, so the state
                                    // becomes 2.
                                    var file: File? = null
                                    try {
                                        file = Glide
                                                .with(Evernote.getAppContext())
                                                .asFile()
                                                .load(vip.entity?.thumbnail)
                                                .apply(RequestOptions().skipMemoryCache(true))
                                                .submit()
                                                .get()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    if (file == null) 2 else 1
                                }
                                ThemeData(vip, downloadState = downloadState)
                            }
                            // Themes for which isDefaultPattern holds are dropped. When the group
                            // lists ids, themes are added in that id order, unknown ids are
                            // skipped and a repeated id adds its theme twice. For example, ids [5,
                            // 3] over visible themes 3, 5 and 9 give 5 then 3. With no ids, every
                            // visible theme is added.
                            val visibleThemes = themes.filterNot { it.isDefaultPattern() }
                            if (ids.isNotEmpty()) {
                                ids.forEach { id ->
                                    visibleThemes.find { id == it.materialVip.id }?.let { materialList.add(it) }
                                }
                            } else {
                                materialList.addAll(visibleThemes)
                            }
                            // An entry passing isDefaultTheme takes bitmaps bundled as resources
                            // instead of a download and is marked as thumbnail-available.
                            val defaultTheme = materialList.find { it.isDefaultTheme() }
                            if (defaultTheme != null) {
                                val context = Evernote.getAppContext()
                                val bg = BitmapFactory.decodeResource(context.resources, R.drawable.ic_preview_long_image_theme_bg)
                                val th = BitmapFactory.decodeResource(context.resources, R.drawable.ic_preview_long_image_thumbnail)
                                defaultTheme.previewImage = ThemeBitmapLoader.ThemeBitmaps(null, null, null, null, bg, th)
                            }
                            if (defaultTheme != null) {
                                defaultTheme.downloadState = 1
                            }
                            materialList
                        }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            updateSelection(this, it)
                            themeList.value = it
                        }, {
                            AppLogger.log(6, null, it, null)
                            updateSelection(this, materialList)
                            themeList.value = materialList
                        }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        )
    }

    /**
     * Disposing the composite also cancels any running theme load, because themesLoad was added to
     * it.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
