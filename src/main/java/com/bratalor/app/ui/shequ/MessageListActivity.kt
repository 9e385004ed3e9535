/*
 * Shows a message screen: a toolbar whose back button closes the activity, and a
 * SwipePageRecyclerView filled with two groups, each an item_message_head row followed by
 * item_message_system or item_message_service rows, with a padded item_divider between them. Every
 * section is registered with addItem before initPage is called.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.pdog.dimension.getDp
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息列表
 */
class MessageListActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)

        findViewById<TextView>(R.id.toolbarTitle).text = "消息"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        val pageRecyclerView = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // Each addItem call pairs a layout with a data list and a binder lambda; this binder is
        // empty, so the head row keeps its inflated content.
        pageRecyclerView.addItem(1, R.layout.item_message_head, listOf(1)){view, data->

        }
        pageRecyclerView.addItem(1, R.layout.item_message_system, listOf(1,2,3)){view, data->

        }
        pageRecyclerView.addItem(1, R.layout.item_divider, listOf(1)){view, data->
            view.setPadding(0, getDp(10), 0, 0)
        }
        pageRecyclerView.addItem(1, R.layout.item_message_head, listOf(1)){view, data->

        }
        pageRecyclerView.addItem(1, R.layout.item_message_service, listOf(1,2,3)){view, data->

        }
        pageRecyclerView.initPage(1)
    }

    /**
     * EventBus delivers Msg events here on the main thread; the body is empty, so they change
     * nothing on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
