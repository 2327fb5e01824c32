package com.obnevio.cyrilin.home.fragment

//更新笔的颜色
internal class IntListObserver(private val homeFragment: CyriLinHomeFragment) : (List<Int>?) -> Unit {
    override operator fun invoke(sub: List<Int>?) {
        // A null color list is passed to bindMarkerColors unchanged.
        homeFragment.bindMarkerColors(sub)
    }
}
