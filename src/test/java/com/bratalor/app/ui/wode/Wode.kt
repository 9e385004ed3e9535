package com.bratalor.app.ui.wode

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.service.Host.settle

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

/** A consultation of [patientId] with doctor 1 in [status], held by the service. */
internal fun consultation(patientId: Int, status: Int, price: Double = 50.0, rated: Int = 0): Int {
    val s = com.bratalor.service.StandInService.state
    val q = com.bratalor.service.Question(s.id(), s.sn("Q"), patientId, 1, 1, "描述", "问题$status", "小李", 30, 2, "", price, status, rated, s.now())
    s.questions[q.id] = q
    return q.id
}

/** A JPEG on the phone's storage, as the gallery would hand it back. */
internal fun picture(name: String): java.io.File {
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
    val file = java.io.File(android.os.Environment.getExternalStorageDirectory(), name)
    file.parentFile!!.mkdirs()
    file.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
    return file
}
