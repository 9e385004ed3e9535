/*
 * Shows a doctor's visiting schedule, loaded through Api.getDoctorVisitList for the doctorId
 * passed in the intent. Each returned visit becomes three stacked sections in one
 * PageRecyclerView: a full-width hospital header, a grid of label cells, and a full-width
 * description footer. The list is rebuilt from scratch on each successful callback, and
 * initPage(8) is called only after every section has been added.
 */
package com.bratalor.app.ui.shouye

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.DoctorVisitEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VisitingInfoActivity : PatientBaseActivity() {
    /**
     * Falls back to 0 when the intent carries no "doctorId" extra.
     */
    private var doctorId = 0
    /**
     * These eight labels form the header row of each visit's grid.
     */
    private val listVisitingLabel = listOf("日期", "周一", "周二", "周三", "周四", "周五", "周六", "周日")
    /**
     * Holds the visits from the latest successful response; it is cleared before each refill, so a
     * repeated callback never appends duplicates.
     */
    private val listDoctorVisit = mutableListOf<DoctorVisitEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visiting_info)
        findViewById<TextView>(R.id.toolbarTitle).text = "出诊信息"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { this.finish() }
        doctorId = intent.getIntExtra("doctorId", 0)
        findViewById<PageRecyclerView>(R.id.visitingInfo).apply {
            addItemDecoration(
                    DividerItemDecoration(
                            this@VisitingInfoActivity,
                            DividerItemDecoration.VERTICAL
                    ).apply {
                setDrawable(this@VisitingInfoActivity.resources.getDrawable(R.drawable.divider_white, theme))
            }
            )
        }
        Api.getDoctorVisitList(doctorId) {
            // A null result leaves the list and the screen as they were.
            if (it != null) {
                listDoctorVisit.clear()
                listDoctorVisit.addAll(it)
                // Removing the old sections first keeps a second response from stacking a second
                // copy of every visit.
                findViewById<PageRecyclerView>(R.id.visitingInfo).clearItem()
                listDoctorVisit.forEach { visit ->
                    findViewById<PageRecyclerView>(R.id.visitingInfo).apply {
                        // The header is bound from a one-item list, so each visit gets exactly one
                        // header cell; its span of 8 fills a whole row.
                        addItem(
                                8,
                                R.layout.item_visit_head,
                                listOf(1),
                                viewBinder = { holderView: View, position: Int ->
                                    holderView.findViewById<TextView>(R.id.visitingHospital).text = "出诊医院：${
                                    visit.hospital_name}"
                                    holderView.findViewById<TextView>(R.id.visitingPlace).text = "出诊地点：${
                                    visit.hospital_address}"
                                }
                        )
                        val listLabel = mutableListOf<String>()
                        listLabel.addAll(listVisitingLabel)
                        // Adds one cell per visit_json slot, and a null type shows as an empty
                        // cell.
                        listLabel.addAll(visit.visit_json.map {
                            it.type ?: ""
                        })
                        // Row headers for the morning and afternoon rows of the 8-column grid
                        listLabel.add(8, "上午")
                        // The insert at 8 shifts later cells, so 16 is counted after that shift.
                        // For example, with 14 slots the list grows from 22 to 24 cells: three
                        // rows of 8, where the morning and afternoon headers each precede 7 slots.
                        // This insert needs at least 7 slots to exist.
                        listLabel.add(16, "下午")
                        addItem(
                                1,
                                R.layout.item_visiting,
                                listLabel,
                                viewBinder = { holderView: View, position: Int ->
                                    holderView.findViewById<TextView>(R.id.visitingText).text = listLabel[position]
                                    holderView.setBackgroundResource(R.drawable.bg_orange4)
                                }
                        )
                        // The footer also spans a full row, placing the description beneath that
                        // visit's grid.
                        addItem(
                                8,
                                R.layout.item_visit_foot,
                                listOf(1),
                                viewBinder = { holderView: View, position: Int ->
                                    holderView.findViewById<TextView>(R.id.description).text = "出诊说明：${
                                    visit.description}"
                                }
                        )
                    }
                }
                // Runs only after every visit's sections have been added, and sets the grid width
                // of 8 that the span values above are sized for.
                findViewById<PageRecyclerView>(R.id.visitingInfo).initPage(8)
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    fun handleMsgOnMain(msg: Msg) {
    }
}
