/*
 * Opens SearchActivity from the fragment when the icon is tapped, using the anchor's context
 * because the view parameter may be null.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.view.View

class SearchIconClickListener(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.startActivity(Intent(anchor.context, SearchActivity::class.java))
    }
}
