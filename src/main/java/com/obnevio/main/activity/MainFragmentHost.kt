/*
 * The contract for the screen hosting the main tabs. It supplies the home, template gallery,
 * search and mine fragments, and lets callers register a home sheet-state callback, request a
 * refresh, or add another fragment.
 */
package com.obnevio.main.activity

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.home.fragment.SheetState
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment

/**
 * @describe 主页fragment的host
 */
interface MainFragmentHost {

    // 主页fragment
    fun getHomeFragment(): HomeFragment
    // 模板页fragment
    fun getTemplateFragment(): TemplateGalleryFragment
    // 搜索页fragment
    fun getSearchFragment(): SearchFragment
    // 我的页fragment
    fun getMineFragment(): MineFragment

    fun addHomeCallback(sheetState: SheetState)

    fun refresh()

    /**
     * The fragment argument may be null.
     */
    fun addFragment(listNotesFragment: EvernoteFragment?)
}
