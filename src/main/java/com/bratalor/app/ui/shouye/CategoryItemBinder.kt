/*
 * Fills one category cell from listCategory at position p, loading value as the icon and name as
 * the label.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R

class CategoryItemBinder(val parent: CategoryListInitializer) : (View, Int) -> Unit {
    override fun invoke(v: View, p: Int) {
        val item = parent.fragment.listCategory[p]
        Glide.with(parent.fragment).load(item.value).into(v.findViewById<ImageView>(R.id.categoryIcon))
        v.findViewById<TextView>(R.id.categoryName).text = item.name
        // The listener captures p, so a click reports this cell's position.
        v.setOnClickListener(CategoryItemClickListener(this, p))
    }
}
