/*
 * Lets the user pick a reason for reporting something and sends it with Api.accused, closing the
 * screen on success. The intent's type and accusationId, the chosen index and any typed text are
 * combined into an AccusationBody. A PageRecyclerView holds two sections: one checkable row per
 * reason, then a single row with a text field shown only when the last reason is chosen.
 * currentIndex and otherReasonStr are shared by the row binders, the text watcher and the submit
 * handler.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.AccusationBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InformSelectionActivity : PatientBaseActivity() {
    private var accusationId: Int = 0
    private var type: Int = 0

    /**
     * Order matters: the last entry is the free-text option, since every list.size - 1 check below
     * treats it that way, so new reasons must go before it.
     */
    private val list: List<String> = listOf(
        "广告或垃圾信息",
        "低俗或色情内容",
        "违反相关法律法规或管理规定",
        "未经授权的下载资源",
        "辱骂或不友善",
        "引战或过于偏激的主管判断",
        "泄露他人隐私",
        "其他原因"
    )

    /**
     * -1 means nothing is chosen yet; otherwise it is an index into list.
     */
    private var currentIndex = -1
    /**
     * Set on each edit of the text field; read only when the last reason is selected.
     */
    private var otherReasonStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform_selection)
        findViewById<TextView>(R.id.toolbarTitle).text = "举报"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }


        // Both extras fall back to 0 when absent from the intent.
        type = intent.getIntExtra("type", 0)
        accusationId = intent.getIntExtra("accusationId", 0)

        findViewById<TextView>(R.id.submitInform).setOnClickListener {
            if (currentIndex == -1) {
                ToastUtil.showToast(this, "请选者举报原因")
                return@setOnClickListener
            }
            // The last reason needs typed text, so an empty field blocks submission.
            if (currentIndex == list.size - 1 && otherReasonStr.isEmpty()) {
                ToastUtil.showToast(this, "请填写举报原因")
                return@setOnClickListener
            }
            // With 8 reasons, currentIndex 2 sends list[2], while currentIndex 7 sends the typed
            // text instead.
            val text =
                if (currentIndex == list.size - 1) otherReasonStr else list[currentIndex]
            Api.accused(
                AccusationBody(
                    accusationId, text, LoginManager.patientId(), type
                )
            ) {
                // A false result leaves the screen open without any message.
                if (it) {
                    ToastUtil.showToast(this, "举报成功")
                    finish()
                }
            }
        }

        val pageRecyclerView = findViewById<PageRecyclerView>(R.id.pageRecyclerView)

        pageRecyclerView.addItem(1, R.layout.item_inform, list, { view, index ->
            view.findViewById<CheckedTextView>(R.id.content).text = list[index]
            // The check state comes from currentIndex on every bind, so recycled rows show the
            // right state.
            view.findViewById<CheckedTextView>(R.id.content).isChecked = (currentIndex == index)
            view.findViewById<CheckedTextView>(R.id.content).setOnClickListener {
                // Tapping the row that is already chosen does nothing.
                if (currentIndex == index) return@setOnClickListener
                // The old row is refreshed with a Boolean payload, which the payload binder below
                // turns into an unchecked state.
                if (currentIndex > -1) {
                    findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(
                        0, currentIndex, true
                    )
                }
                view.findViewById<CheckedTextView>(R.id.content).isChecked = true
                currentIndex = index
                // Rebinds the reason row so its field and divider show or hide for the new choice.
                findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(
                    1, 0, true
                )
            }
        }, { view, index, payload ->
            if (payload is Boolean) {
                view.findViewById<CheckedTextView>(R.id.content).isChecked = false
            }
        })
        // listOf(1) gives this section exactly one row; the value itself is not read.
        pageRecyclerView.addItem(1, R.layout.item_inform_reason, listOf(1), { view, index ->
            view.findViewById<EditText>(R.id.otherReason).visibility =
                if (currentIndex == list.size - 1) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.divider).visibility =
                if (currentIndex != list.size - 1) View.GONE else View.VISIBLE
            // Focus moves to the field only when the free-text reason is chosen.
            if ((currentIndex == list.size - 1)) {
                view.findViewById<EditText>(R.id.otherReason).requestFocus()
            }
            // Copies every edit into otherReasonStr, which the submit handler reads.
            view.findViewById<EditText>(R.id.otherReason).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        otherReasonStr = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {
                    }
                })
        }, { view, index, payload ->
            view.findViewById<EditText>(R.id.otherReason).visibility =
                if (currentIndex == list.size - 1) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.divider).visibility =
                if (currentIndex != list.size - 1) View.GONE else View.VISIBLE
            if ((currentIndex == list.size - 1)) {
                view.findViewById<EditText>(R.id.otherReason).requestFocus()
            }
        })
        pageRecyclerView.initPage(1)
    }

    /**
     * Receives Msg events on the main thread; the body handles none of them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
