// Stand-in for XLHRatingBar (com.example.xlhratingbar_lib), which no registry serves: a row of five
// stars drawn in code (filled: amber, empty: light grey); a tap on a star sets the rating to it.
package com.example.xlhratingbar_lib

import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/** Five stars showing a whole-star rating; taps change it while the bar is enabled. */
class XLHRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told when a tap changes the rating; [index] is the tapped star, from 0. */
    interface OnRatingChangeListener {
        fun onChange(rating: Float, index: Int)
    }

    private var listener: OnRatingChangeListener? = null
    private var rating = 0

    init {
        orientation = HORIZONTAL
        val size = (24 * resources.displayMetrics.density).toInt()
        val gap = (4 * resources.displayMetrics.density).toInt()
        for (index in 0 until 5) {
            addView(ImageView(context).apply {
                setOnClickListener {
                    if (this@XLHRatingBar.isEnabled) {
                        setRating(index + 1)
                        listener?.onChange(rating.toFloat(), index)
                    }
                }
            }, LayoutParams(size, size).apply { marginEnd = gap })
        }
        setRating(0)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    /** Fills the first [rating] stars. */
    fun setRating(rating: Int) {
        this.rating = rating.coerceIn(0, 5)
        for (index in 0 until childCount) {
            (getChildAt(index) as ImageView).setImageDrawable(star(if (index < this.rating) FILLED else EMPTY))
        }
    }

    private fun star(color: Int) = ShapeDrawable(PathShape(STAR, 100f, 100f)).apply {
        paint.color = color
        intrinsicWidth = 100
        intrinsicHeight = 100
    }

    private companion object {
        val FILLED = Color.parseColor("#FFB300")
        val EMPTY = Color.parseColor("#DDDDDD")

        /** A five-pointed star in a 100 × 100 box. */
        val STAR = Path().apply {
            for (point in 0 until 10) {
                val radius = if (point % 2 == 0) 50.0 else 20.0
                val angle = Math.PI * point / 5 - Math.PI / 2
                val x = (50 + radius * Math.cos(angle)).toFloat()
                val y = (52 + radius * Math.sin(angle)).toFloat()
                if (point == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }
}
