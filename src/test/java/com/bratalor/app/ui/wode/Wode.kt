package com.bratalor.app.ui.wode

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.JobTesting.settle

/** Taps the visible view showing [text] (or its nearest clickable parent) on [activity]. */
fun tap(activity: Activity, text: String) {
    fun find(v: View): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    var v: View = find(activity.window.decorView) ?: error("no \"$text\" on ${activity.javaClass.simpleName}")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    settle(100)
}
