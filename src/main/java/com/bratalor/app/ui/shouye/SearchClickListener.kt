/*
 * Opens SearchActivity from the fragment on tap, building the intent from the anchor's context
 * because the clicked view may be null.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.view.View

class SearchClickListener(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.startActivity(Intent(anchor.context, SearchActivity::class.java))
    }
}
