// Stand-in for UnderLineRadioBtn (com.coder.jerry.underlineradiobtnlib), which no registry serves: a
// RadioButton without the round mark that underlines its text while checked or selected.
package com.coder.jerry.underlineradiobtnlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RadioButton

/** A tab-like radio button: an underline in the text colour marks the chosen one. */
class UnderLineRadioBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioButton(context, attrs) {

    private val line = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        buttonDrawable = null
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isChecked || isSelected) {
            line.color = currentTextColor
            val thickness = 2 * resources.displayMetrics.density
            val textWidth = paint.measureText(text.toString()).coerceAtMost(width.toFloat())
            val left = (width - textWidth) / 2
            canvas.drawRect(left, height - thickness, left + textWidth, height.toFloat(), line)
        }
    }
}
