/*
 * Opens SimpleMessageListActivity from the fragment on tap.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.view.View
import com.bratalor.app.ui.signin.SimpleMessageListActivity

class MessageClickListener(
        private val anchor: View,
        private val fragment: FirstPageFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The intent uses the anchor's context, not the tapped view, which may be null.
        fragment.startActivity(Intent(anchor.context, SimpleMessageListActivity::class.java))
    }
}
