/*
 * Replaces listCategory with each non-null list it receives and refreshes the page recycler view.
 * It passes 0 where the banner and advert observers pass 1 and 5.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import com.bratalor.app.R
import com.bratalor.app.entry.CategoryEntry
import com.vise.log.ViseLog
import com.jallarix.common.widget.SwipePageRecyclerView

class CategoryListObserver(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : (List<CategoryEntry>?) -> Unit {
    override fun invoke(list: List<CategoryEntry>?) {
        // Logging happens before the null check, so null lists are logged too.
        ViseLog.d(list)
        if (list != null) {
            fragment.listCategory.clear()
            fragment.listCategory.addAll(list)
            val rv = anchor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
            rv.notifyItemRangeChanged(0, 0, 1)
        }
    }

}
