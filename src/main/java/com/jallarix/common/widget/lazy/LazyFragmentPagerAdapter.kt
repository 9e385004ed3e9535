package com.jallarix.common.widget.lazy

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

/**
 * A FragmentPagerAdapter whose getItem also receives the pager that will hold the fragment. Each
 * fragment is made once, when its page is first instantiated, and kept.
 */
abstract class LazyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var container: ViewGroup? = null

    abstract fun getItem(container: ViewGroup?, position: Int): Fragment

    final override fun getItem(position: Int): Fragment = getItem(container, position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        this.container = container
        return super.instantiateItem(container, position)
    }

    /** A page left behind keeps its fragment attached, with its view. */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
}
