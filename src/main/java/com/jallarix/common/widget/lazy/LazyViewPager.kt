package com.jallarix.common.widget.lazy

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The main screen's pager; its pages come from a LazyFragmentPagerAdapter.
 */
class LazyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
