/*
 * Receives the advert list, copies it into the fragment's listAdvert, and asks the page recycler
 * view to refresh. BannerBinder then redraws its two images from that shared list.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import com.bratalor.app.R
import com.bratalor.app.entry.HomePageBannerEntry
import com.jallarix.common.widget.SwipePageRecyclerView

class AdvertListObserver(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : (List<HomePageBannerEntry>?) -> Unit {
    override fun invoke(list: List<HomePageBannerEntry>?) {
        // A null list leaves the previous adverts and the view untouched.
        if (list != null) {
            // Replaced as BannerListObserver does; BannerBinder shows only indices 0 and 1.
            fragment.listAdvert.clear()
            fragment.listAdvert.addAll(list)

            val rv = anchor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
            rv.notifyItemRangeChanged(5, 0, 1)
        }
    }

}
