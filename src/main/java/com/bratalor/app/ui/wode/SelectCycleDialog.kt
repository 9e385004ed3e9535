/*
 * Shows a paged list of cycle entries passed in the arguments under "cycles" and lets the user
 * pick exactly one. Confirm hands the chosen entry's id to the listener, and both cancel controls
 * hand it -1. The selection is kept in two places that must agree: each entry's isChecked flag,
 * which sets the row's checked state when it is bound, and currentId, which the confirm button
 * reads.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.CycleEntry
import com.jallarix.common.base.BaseDialog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCycleDialog : BaseDialog() {

    /**
     * Stays -1 until a row is tapped. Confirm will not close the dialog while this is negative, so
     * -1 only ever reaches the listener through a cancel control.
     */
    private var currentId = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_select_cycle, container, false)
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
            listener?.invoke(-1)
        }
        view.findViewById<ImageView>(R.id.cancel2).setOnClickListener {
            dismiss()
            listener?.invoke(-1)
        }
        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            if (currentId < 0) {
                ToastUtil.showToast(view.context, "请选择档案所属阶段")
                return@setOnClickListener
            }
            dismiss()
            listener?.invoke(currentId)
        }

        val list = ArrayList<CycleEntry>()
        // Each parcelable is cast to CycleEntry. If the array is missing, the list stays empty.
        arguments?.getParcelableArray("cycles")?.run {  list.addAll(map { it as CycleEntry }) }

        // Clears any checked flags carried in from the caller, so no row looks selected while
        // currentId is still -1.
        for (cycle in list) cycle.isChecked = false

        val pageRecyclerView = view.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
        pageRecyclerView.addItem(1, R.layout.item_cycle, list, { itemView, position ->

            val cycleEntry = list[position]

            itemView.findViewById<CheckedTextView>(R.id.cycle).text = cycleEntry.name
            itemView.findViewById<CheckedTextView>(R.id.cycle).isChecked = cycleEntry.isChecked
            itemView.findViewById<CheckedTextView>(R.id.cycle).setOnClickListener {
                // This keeps a single choice: every flag is cleared before the tapped one is set.
                // The whole list is then rebound so the row checked before redraws unchecked.
                for (cycle in list) cycle.isChecked = false
                cycleEntry.isChecked = true
                currentId = cycleEntry.id
                pageRecyclerView.notifyDataSetChanged()
            }

        })
        pageRecyclerView.initPage(3)

        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
