/*
 * A shared click listener that does nothing when tapped.
 */
package com.bratalor.app.ui.shouye

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
