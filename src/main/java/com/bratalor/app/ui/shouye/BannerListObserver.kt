/*
 * Stores a new banner list in two fragment lists, the full entries and their names, then refreshes
 * the page recycler view with argument 1.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import com.bratalor.app.R
import com.bratalor.app.entry.HomePageBannerEntry
import com.jallarix.common.widget.SwipePageRecyclerView

class BannerListObserver(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : (List<HomePageBannerEntry>?) -> Unit {
    override fun invoke(list: List<HomePageBannerEntry>?) {
        if (list != null) {
            fragment.listBannerEntry.clear()
            fragment.listBannerEntry.addAll(list)
            // Names keep the same order, so index i in listBanner matches index i in
            // listBannerEntry.
            val image = list.map { it.name }
            fragment.listBanner.clear()
            fragment.listBanner.addAll(image)

            val rv = anchor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
            rv.notifyItemRangeChanged(1, 0, 1)
        }
    }

}
