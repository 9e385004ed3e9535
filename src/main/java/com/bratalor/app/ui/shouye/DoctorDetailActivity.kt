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

        // The title is fixed text; nothing is read from the intent.
        toolbarTitle.text = "医生姓名"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // All five sections pass itemType = 1 with different layouts, and every bind callback is
        // empty, so each row shows its layout as inflated.
        pageRecyclerView.apply {
            addItem(itemType = 1, itemRes = R.layout.item_doctor_detail_head, datas = listOf(1)) { v, position ->

            }
            addItem(itemType = 1, itemRes = R.layout.item_doctor_detail_intro, datas = listOf(1, 2)) { v, position ->

            }
            addItem(itemType = 1, itemRes = R.layout.item_zhuanlan2, datas = listOf(1)) { v, position ->

            }
            addItem(itemType = 1, itemRes = R.layout.item_comment, datas = listOf(1, 2, 3)) { v, position ->

            }
            addItem(itemType = 1, itemRes = R.layout.item_look_more, datas = listOf(1)) { v, position ->

            }
            initPage(selectType = 1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
