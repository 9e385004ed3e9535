// Stand-in for the com.pdog.dimension extensions (dp → px), which no registry serves.
package com.pdog.dimension

import android.content.res.Resources

private val density: Float get() = Resources.getSystem().displayMetrics.density

/** [x] dp in pixels, rounded to the nearest pixel. */
fun getDp(x: Int): Int = (x * density + 0.5f).toInt()

/** This many dp in pixels. */
@JvmName("extGetDp")
fun Int.getDp(): Int = getDp(this)

/** This many dp in pixels. */
val Int.dp: Int
    @JvmName("intDp") get() = getDp(this)

/** This many dp in pixels. */
val Float.dp: Int
    get() = (this * density + 0.5f).toInt()
