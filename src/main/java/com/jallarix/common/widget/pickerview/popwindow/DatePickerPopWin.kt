/*
 * Builds a popup docked at the bottom of the screen with three NumberPicker wheels for year, month
 * and day above a confirm button. The day wheel's upper bound is recomputed by updateDays once at
 * start and again whenever the year or month wheel moves. Confirm passes the three wheel values
 * and their zero-padded text to the listener, then dismisses. The constructor is private, so a
 * window is made through Builder.build() and shown with showPopWin.
 */
package com.jallarix.common.widget.pickerview.popwindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.PopupWindow
import java.util.Calendar

/**
 * A date picker at the bottom of the screen: year, month and day wheels and a confirm button,
 * which reports the date and its text "yyyy-MM-dd". It opens on today.
 */
class DatePickerPopWin private constructor(context: Context, private val listener: OnDatePickedListener) : PopupWindow(context) {

    interface OnDatePickedListener {
        fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String)
    }

    class Builder(private val context: Context, private val listener: OnDatePickedListener) {
        fun build() = DatePickerPopWin(context, listener)
    }

    private val today = Calendar.getInstance()
    /**
     * The year wheel runs from 1900 up to the current year and opens on that last year.
     */
    private val year = NumberPicker(context).apply {
        minValue = 1900
        maxValue = today.get(Calendar.YEAR)
        value = maxValue
    }
    private val month = NumberPicker(context).apply {
        minValue = 1
        maxValue = 12
        // Calendar.MONTH counts from 0, so January reads 0 and the wheel shows 1.
        value = today.get(Calendar.MONTH) + 1
    }
    private val day = NumberPicker(context).apply {
        minValue = 1
        maxValue = 31
        value = today.get(Calendar.DAY_OF_MONTH)
    }

    init {
        // Runs once before any listener exists, so the day wheel fits the opening month.
        // NumberPicker pulls a day above the new maximum down to it.
        updateDays()
        // The day wheel gets no listener because its own value never changes the length of the
        // month.
        year.setOnValueChangedListener { _, _, _ -> updateDays() }
        month.setOnValueChangedListener { _, _, _ -> updateDays() }
        val wheels = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            for (p in listOf(year, month, day)) addView(p, LinearLayout.LayoutParams(0, -2, 1f))
        }
        val confirm = Button(context).apply {
            text = "确定"
            setOnClickListener {
                listener.onDatePickCompleted(year.value, month.value, day.value,
                        String.format("%04d-%02d-%02d", year.value, month.value, day.value))
                dismiss()
            }
        }
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(confirm, LinearLayout.LayoutParams(-2, -2).apply { gravity = Gravity.END })
            addView(wheels, LinearLayout.LayoutParams(-1, -2))
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable lets the popup take key events such as back. Being outside-touchable
        // lets a tap beyond the white content reach the window.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // The day wheel ends at the month's last day (Feb 29 in leap years).
    private fun updateDays() {
        val c = Calendar.getInstance()
        // The month is turned back to Calendar's 0-based form. Day 1 keeps set from rolling into
        // the next month. For February this gives 29 in 2000 and 28 in 1900.
        c.set(year.value, month.value - 1, 1)
        day.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun showPopWin(activity: Activity) {
        // Anchors to the activity's decor view, so that activity's window must already be
        // attached.
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }
}
