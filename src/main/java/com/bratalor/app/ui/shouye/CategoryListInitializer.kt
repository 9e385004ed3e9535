/*
 * Rebuilds the nested category grid inside a page cell from the fragment's listCategory.
 * CategoryItemBinder fills each item.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import com.bratalor.app.R
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView

class CategoryListInitializer(val rv: SwipePageRecyclerView, val fragment: FirstPageFragment) : (View, Int) -> Unit {
    override fun invoke(v: View, p: Int) {
        v.findViewById<PageRecyclerView>(R.id.categoryPageRecyclerView).clearItem()
        v.findViewById<PageRecyclerView>(R.id.categoryPageRecyclerView).addItem(
            1, R.layout.item_category, fragment.listCategory, CategoryItemBinder(this)
        )
        // The value passed is never less than 3: two categories give 3, and five give 5.
        v.findViewById<PageRecyclerView>(R.id.categoryPageRecyclerView).initPage(
            if (fragment.listCategory.size >= 3) fragment.listCategory.size else 3
        )
    }
}
