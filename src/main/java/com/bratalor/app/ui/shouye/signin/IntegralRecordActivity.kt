/*
 * Shows the patient's points balance and a paged list of point records, filtered by the radio
 * group into one of two kinds. The `type` and `page` fields are shared by the radio group,
 * pull-to-refresh, load-more and the event handler, and every path ends in `updateRecord`. That
 * method asks for ten records per page, replaces the list on page 1 and appends on later pages.
 * The list field is the same instance the recycler binds from, so it is only changed in place.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.IntegralRecordEntry
import com.bratalor.app.http.Api
import kotlinx.android.synthetic.main.activity_integral_record.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntegralRecordActivity : PatientBaseActivity() {

    /**
     * Set to 0 for item1 and 1 for item2, and sent as the filter on every request.
     */
    private var type: Int = 0
    private val listIntegralRecord = ArrayList<IntegralRecordEntry>()
    /**
     * One-based page number, set back to 1 before any reload that should replace the list.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_record)

        toolbarBack.setOnClickListener { finish() }
        toolbarSubtitle.setOnClickListener{
            IntegralRoleDialog().show(supportFragmentManager,"IntegralRoleDialog")
        }

        integralExchange.setOnClickListener { startActivity(Intent(this,OrderListActivity::class.java)) }

        // If there is no patient or no points value, the text is set to null.
        myIntegral.text = LoginManager.patient?.intergral?.toString()

        mRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.item1 -> {
                    type = 0
                }
                R.id.item2 -> {
                    type = 1
                }
            }
            // Resetting the page makes the new filter start from the first page and replace the
            // old rows, not append to them.
            page = 1
            updateRecord()
        }
        // Rows are read from `listIntegralRecord` by position, so that list must hold the rows
        // before `notifyDataSetChanged` is called.
        pageRecyclerView.addItem(1, R.layout.item_integral_record, listIntegralRecord) { v, position ->
            var bean = listIntegralRecord[position];
            v.findViewById<TextView>(R.id.recordType).text = bean.intergral_name

            v.findViewById<TextView>(R.id.recordTime).text = bean.created_at
            // Type 0 is shown as a gain and any other type as a spend, so an `intergral_number` of
            // 5 shows as "+5" or "-5".
            if (bean.type == 0) {
                v.findViewById<TextView>(R.id.recordNum).text = "+${bean.intergral_number}"
            } else {
                v.findViewById<TextView>(R.id.recordNum).text = "-${bean.intergral_number}"
            }
        }
        pageRecyclerView.setEmptyView(EmptyViewFactory.getNoResultView(this))
        pageRecyclerView.initPage(1, onRefresh = {
            page = 1
            updateRecord()
        }, onLoadMore = {
            page++
            updateRecord()
        })

    }

    private fun updateRecord() {
        Api.getIntegralRecordList(type, LoginManager.patientId(), page, 10, success = { integralRecordListEntry ->
            integralRecordListEntry?.run {
                // Load-more is only enabled when the total exceeds the page size of 10.
                pageRecyclerView.setLoadMoreEnable(total > 10)
                // Page 1 ends the refresh and clears the list, so stale rows from another filter
                // or an earlier load never remain.
                if (page == 1) {
                    pageRecyclerView.complete()
                    listIntegralRecord.clear()
                    listIntegralRecord.addAll(list)
                    pageRecyclerView.notifyDataSetChanged()
                } else {
                    listIntegralRecord.addAll(list)
                    // With a total of 25, page 3 brings the size to 25, which is at least 25, so
                    // the list reports no more pages.
                    if (listIntegralRecord.size >= total) {
                        pageRecyclerView.onNoMore("")
                    } else {
                        pageRecyclerView.stopLoadingMore()
                        pageRecyclerView.notifyDataSetChanged()
                    }
                }
            }
        }, error = {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            pageRecyclerView.complete()
        })
    }

    /**
     * MSG_UPDATE_PATIENT_NUM is posted after patient info is refreshed, for example after an invite code is
     * accepted. This updates the points shown and reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        if (msg.what == Msg.MSG_UPDATE_PATIENT_NUM) {
            myIntegral.text = LoginManager.patient?.intergral?.toString()
            page = 1
            updateRecord()
        }
    }
}
