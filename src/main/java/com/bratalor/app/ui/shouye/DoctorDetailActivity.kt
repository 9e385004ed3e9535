/*
 * Builds a doctor detail page on the shared common layout, with a fixed toolbar title, a back
 * button and a paged list. Five sections are added in order: head, intro, column, comment and
 * look-more. Each section gets one to three placeholder integers, and initPage(1) is called after
 * all of them.
 */
package com.bratalor.app.ui.shouye

import android.os.Bundle

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity

import kotlinx.android.synthetic.main.layout_common.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorDetailActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)

        // No intent extras are read, so every doctor gets this same fixed title.
        toolbarTitle.text = "医生姓名"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // All five sections pass spanSize 1 with different layouts, and every bind callback is
        // empty, so each row shows its layout as inflated.
        pageRecyclerView.apply {
            addItem(1, R.layout.item_doctor_detail_head, listOf(1)) { v, position ->

            }
            addItem(1, R.layout.item_doctor_detail_intro, listOf(1, 2)) { v, position ->

            }
            addItem(1, R.layout.item_zhuanlan2, listOf(1)) { v, position ->

            }
            // The comment section gets three placeholder values, the most of any section.
            addItem(1, R.layout.item_comment, listOf(1, 2, 3)) { v, position ->

            }
            addItem(1, R.layout.item_look_more, listOf(1)) { v, position ->

            }
            // This runs last, after all five sections are registered.
            initPage(1)
        }
    }

    /**
     * Empty subscriber, kept so EventBus accepts this class; received messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
