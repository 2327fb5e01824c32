package com.obnevio.cyrilin.home.fragment

internal class StringEventObserver(private val homeFragment: CyriLinHomeFragment) : (String?) -> Unit {
    override operator fun invoke(sub: String?) {
        // Null names are forwarded too, so bindMarkerName receives null.
        homeFragment.bindMarkerName(sub)
    }
}
