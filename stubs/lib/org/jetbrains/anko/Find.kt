// Stand-in for Anko's find (org.jetbrains.anko), which no registry serves: findViewById that throws
// when the view is missing.
package org.jetbrains.anko

import android.app.Activity
import android.view.View

/** The view with [id] in this activity's content. */
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

/** The view with [id] in this view's tree. */
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
