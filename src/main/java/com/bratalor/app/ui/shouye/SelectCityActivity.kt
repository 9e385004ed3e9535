/*
 * Shows a two-pane picker: provinces read from the bundled cities.json on the left, and the cities
 * of the selected province on the right. Both lists are PageRecyclerViews whose count and bind
 * lambdas read the shared listProvince array and currentPosition index, so changing
 * currentPosition and then refreshing the right list is what switches the pane. Tapping a city
 * closes the screen and posts the chosen province and city on the default EventBus.
 */
package com.bratalor.app.ui.shouye

import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ProvinceEntry
import com.bratalor.app.entry.SelectCityEntry
import com.google.gson.Gson
import com.jallarix.common.extutil.AssetsUtils
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCityActivity : PatientBaseActivity() {
    lateinit var listProvince: Array<ProvinceEntry>
    /**
     * Index into listProvince of the selected province; it starts at 0, so the first province is
     * selected when the screen opens.
     */
    var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        findViewById<TextView>(R.id.toolbarTitle).text = "选择城市"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            this@SelectCityActivity.finish()
        }
        // Each ProvinceEntry supplies a name, a code and children, each child with its own name
        // and code; both lists index into this array.
        listProvince = Gson().fromJson<Array<ProvinceEntry>>(
                AssetsUtils.getTextFromAssets(this, "cities.json"),
                Array<ProvinceEntry>::class.java
        )

        findViewById<PageRecyclerView>(R.id.leftRecyclerView).apply {
            addItem(
                    1,
                    R.layout.item_city,
                    { listProvince.size },
                    { holderView: View, position: Int ->
                        holderView.findViewById<CheckedTextView>(R.id.city).text = listProvince[position].name
                        // The checked state comes from currentPosition on every bind, so reused
                        // rows never keep a stale check mark.
                        holderView.findViewById<CheckedTextView>(R.id.city).isChecked = currentPosition == position
                        holderView.findViewById<CheckedTextView>(R.id.city).setOnClickListener {
                            // Tapping the province that is already selected changes nothing and
                            // does not refresh the right list.
                            if (currentPosition == position) {
                                return@setOnClickListener
                            }
                            // This must run before currentPosition is reassigned: it targets the
                            // old row, and the true payload reaches the payload binder below,
                            // which unchecks that row without a full rebind.
                            this@SelectCityActivity.findViewById<PageRecyclerView>(R.id.leftRecyclerView).notifyItemChanged(
                                    0,
                                    currentPosition,
                                    true
                            )
                            // The tapped row is checked directly here, not through a rebind.
                            holderView.findViewById<CheckedTextView>(R.id.city).isChecked = true
                            currentPosition = position
                            // The right list's count and bind lambdas read currentPosition, so a
                            // full refresh is enough to show the new province's cities.
                            this@SelectCityActivity.findViewById<PageRecyclerView>(R.id.rightRecyclerView).notifyDataSetChanged()
                        }
                    },
                    { holderView: View, _: Int, payload: Any? ->
                        // A Boolean payload unchecks the previously selected province
                        if (payload is Boolean) {
                            holderView.findViewById<CheckedTextView>(R.id.city).isChecked = false
                        }
                    }
            )
            initPage(
                    1
            )
        }
        findViewById<PageRecyclerView>(R.id.rightRecyclerView).apply {
            addItem(
                    1,
                    R.layout.item_city2,
                    { listProvince[currentPosition].children.size },
                    { holderView: View, position: Int ->
                        val entry = listProvince[currentPosition].children[position]
                        holderView.findViewById<CheckedTextView>(R.id.city2).text = entry.name
                        holderView.findViewById<CheckedTextView>(R.id.city2).setOnClickListener {
                            // The screen closes and the choice goes out on the default EventBus as
                            // a MSG_SELECT_CITY Msg, carrying both the province code and the city code.
                            this@SelectCityActivity.finish()
                            EventBus.getDefault().post(
                                    Msg(
                                            Msg.MSG_SELECT_CITY,
                                            SelectCityEntry(
                                                    if (entry.name == "市辖区") listProvince[currentPosition].name else entry.name,
                                                    listProvince[currentPosition].code,
                                                    entry.code,
                                                    null)
                                    )
                            )
                        }
                    }
            )
            initPage(
                    1
            )
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    fun handleMsgOnMain(msg: Msg) {
    }
}
