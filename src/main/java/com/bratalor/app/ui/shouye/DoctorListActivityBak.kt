/*
 * Shows a doctor list filtered by city and category, with a collapsible header at the top and a
 * paged, swipe-refreshable doctor list below. The header's category button expands or collapses
 * the category rows by filling or clearing `list` and notifying the top recycler. Picking a row
 * stores its index in currentCategory and reloads. The place button opens SelectCityActivity,
 * whose choice comes back as an event to handleMsgOnMain, which replaces city and reloads. Every
 * reload goes through updateDoctorList, which reads currentCategory, city and page, so those must
 * be set before it is called.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.coder.jerry.underlineradiobtnlib.UnderLineRadioBtn
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.CategoryEntry
import com.bratalor.app.entry.DoctorEntry
import com.bratalor.app.entry.SelectCityEntry
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocatedCity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorListActivityBak : PatientBaseActivity() {

    /**
     * Index into the category rows. 0 means all categories and n > 0 means listCategory[n - 1],
     * which matches the positions in list, where row 0 is "全部".
     */
    private var currentCategory: Int = 0
    /**
     * Filled once in onCreate from the "categoryList" extra. The caller must supply it, and any
     * passed currentCategory must be at most its size, or the index lookups throw.
     */
    private lateinit var listCategory: List<CategoryEntry>
    /**
     * Labels of the visible category rows: empty while collapsed, and "全部" plus every category
     * name while expanded. The top recycler is bound to this same object, so it is changed in
     * place and never reassigned.
     */
    private val list: MutableList<String> = mutableListOf()
    /**
     * Backing list of the bottom recycler. Page 1 replaces its contents and later pages append to
     * it.
     */
    private val listDoctor: MutableList<DoctorEntry> = mutableListOf()
    /**
     * Default city until a SelectCityEntry event replaces it. Its cityCode filters every request.
     */
    private var city = SelectCityEntry("上海", "31", "3101", null)

    /**
     * 1-based page number sent to the server. It is reset to 1 on refresh and on a category or
     * city change, and incremented on load more.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_list)
        findViewById<TextView>(R.id.toolbarTitle).text = "医生"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        currentCategory = intent.getIntExtra("currentCategory", 0)
        listCategory = intent.getParcelableArrayExtra("categoryList").map {
            it as CategoryEntry
        }
        val pageRecyclerView = this.findViewById<PageRecyclerView>(
                R.id.pageRecyclerView
        )
        // Header row, a single item since its list holds one element, with the place and category
        // buttons. The second lambda rebinds it partially from a payload.
        pageRecyclerView.addItem(
                1, R.layout.item_doctor_list_head, listOf(1), { v, i ->
            v.findViewById<RadioGroup>(R.id.mRadioGroup).setOnCheckedChangeListener { group, checkedId ->
                v.findViewById<UnderLineRadioBtn>(R.id.place).isSelected = false
                v.findViewById<UnderLineRadioBtn>(R.id.category).isSelected = false
                // Both selected flags are cleared above on every check change, and moving to the
                // category button also collapses an open category list.
                when (checkedId) {
                    R.id.category -> {
                        if (list.size > 0) {
                            hideSelection()
                        }
                    }
                }
            }
            // Place starts selected, so a click on it opens the city screen; a click while
            // unselected only reselects it.
            v.findViewById<UnderLineRadioBtn>(R.id.place).isSelected = true
            v.findViewById<UnderLineRadioBtn>(R.id.place).text = city.name
            v.findViewById<UnderLineRadioBtn>(R.id.place).setOnClickListener {
                if (v.findViewById<UnderLineRadioBtn>(R.id.place).isSelected) {
                    startActivity(Intent(this, SelectCityActivity::class.java))
                } else {
                    v.findViewById<UnderLineRadioBtn>(R.id.place).isSelected = true
                }
            }
            // The label follows currentCategory: 0 shows "全部", and 2 shows listCategory[1].name.
            v.findViewById<UnderLineRadioBtn>(R.id.category).text = if(currentCategory > 0) listCategory[currentCategory - 1].name else "全部"
            // isSelected works as the dropdown toggle: the click shows or hides the rows according
            // to the current flag, then flips it.
            v.findViewById<UnderLineRadioBtn>(R.id.category).setOnClickListener {
                if (v.findViewById<UnderLineRadioBtn>(R.id.category).isSelected) {
                    showSelection()
                } else {
                    hideSelection()
                }
                v.findViewById<UnderLineRadioBtn>(R.id.category).isSelected = !v.findViewById<UnderLineRadioBtn>(R.id.category).isSelected
            }
        }, {view, position, payload ->
            if (payload is Int) {
                // Payload 1 comes from a category pick and flips the category button's selected
                // flag and refreshes its label. Payload 2 comes from a city event and refreshes
                // only the place label.
                if (payload == 1) {
                    view.findViewById<UnderLineRadioBtn>(R.id.category).isSelected = !view.findViewById<UnderLineRadioBtn>(R.id.category).isSelected
                    view.findViewById<UnderLineRadioBtn>(R.id.category).text = if(currentCategory > 0) listCategory[currentCategory - 1].name else "全部"
                }else if(payload == 2){
                    view.findViewById<UnderLineRadioBtn>(R.id.place).text = city.name
                }
            }
        })
        // Category rows bound to list, so they appear only while showSelection has filled it.
        pageRecyclerView.addItem(1, R.layout.item_doctor_list_category, list, { v, index ->
            v.findViewById<CheckedTextView>(R.id.name).text = list[index]
            // A row's index equals currentCategory for the chosen entry, so with currentCategory 0
            // the "全部" row is ticked.
            v.findViewById<CheckedTextView>(R.id.name).isChecked = index == currentCategory
            // Picking a row stores its index, restarts at page 1, reloads, updates the header
            // through payload 1 and collapses the rows.
            v.setOnClickListener {
                currentCategory = index
                page = 1
                updateDoctorList()
                pageRecyclerView.notifyItemChanged(0, 0, 1)
                hideSelection()
            }
        })
        pageRecyclerView.initPage(1)
        val pageRecyclerViewBottom = this.findViewById<SwipePageRecyclerView>(
                R.id.pageRecyclerViewBottom
        )
        pageRecyclerViewBottom.addItem(
                1, R.layout.item_doctor,  listDoctor, { v, index ->
            val entry = listDoctor[index]
            v.findViewById<TextView>(R.id.docName).text = entry.real_name
            v.findViewById<TextView>(R.id.docSubName).text = entry.position_name
            v.findViewById<TextView>(R.id.briefIntroduction).text = "擅长：${entry.good_at}"
            v.findViewById<TextView>(R.id.docOffice).text = "${entry.hospital_name} ${entry.branch_name}"
            Glide.with(this)
                    .load(entry.img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(v.findViewById<ImageView>(R.id.docIcon))
            v.findViewById<TextView>(R.id.pricePhone).text = "¥${entry.phone_price}"
            // The picture and text prices are strings. An unparsable or negative value shows
            // "未开通", zero shows "免费", and anything else shows "¥" and the float, so "12.5" gives
            // "¥12.5" and "abc" gives "未开通". The phone price above is shown as given.
            val pricePicture = entry.one_price.toFloatOrNull()
            v.findViewById<TextView>(R.id.pricePicture).text = if(pricePicture == null || pricePicture < 0) "未开通" else if(pricePicture == 0f) "免费" else "¥${pricePicture}"
            val priceText = entry.more_price.toFloatOrNull()
            v.findViewById<TextView>(R.id.priceText).text = if(priceText == null || priceText < 0) "未开通" else if(priceText == 0f) "免费" else "¥${priceText}"
            v.findViewById<TextView>(R.id.inquiry).setOnClickListener {

            }
            // Opens the team page with this doctor's id.
            v.setOnClickListener {
                val intent = Intent(this, DoctorTeamActivity::class.java)
                intent.putExtra("doctorId", entry.id)
                startActivity(intent)
            }
        })
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).setEmptyView(EmptyViewFactory.getNoResultView(this))
        // The first callback is pull-to-refresh and restarts at page 1. The second is load more
        // and advances page before requesting.
        pageRecyclerViewBottom.initPage(1, {
            page = 1
            updateDoctorList()
        }, {
            page++
            updateDoctorList()
        })
    }

    /**
     * Builds the request from currentCategory, city.cityCode and page: currentCategory 0 sends no
     * category, and 3 sends listCategory[2].id. Load more is enabled only when total exceeds one
     * page of 10. A null result changes nothing.
     */
    private fun updateDoctorList() {
        //调取数据,然后再刷新界面
        val categoryId: Int? = if (currentCategory > 0) {
            listCategory[currentCategory - 1].id
        } else {
            null
        }
        ViseLog.d(city.cityCode)
        // Pages hold 10 doctors. A null categoryId asks for all categories.
        // A failed request ends the refresh or load-more, and a failed later page is asked again.
        Api.getDoctorList(null, city.cityCode, null, categoryId, null, page, 10, error = {
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).complete()
        }) { doctorListEntry ->
            doctorListEntry?.let { entry ->
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).setLoadMoreEnable(entry.total > 10)
                // Page 1 ends the refresh and replaces the whole list.
                if (page == 1) {//第一次
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).complete()
                    listDoctor.clear()
                    listDoctor.addAll(entry.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).notifyDataSetChanged()
                } else {
                    listDoctor.addAll(entry.list)
                    // Later pages append, and once the list holds total items paging ends. With
                    // total 25, page 2 brings the list to 20 < 25, so loading stops and can
                    // resume; page 3 brings it to 25 and calls onNoMore.
                    if (listDoctor.size >= entry.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).onNoMore("")
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom).notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Clearing first keeps repeated expands from duplicating rows. Row 0 is "全部" and the names
     * follow in listCategory order, so row n matches listCategory[n - 1].
     */
    private fun showSelection() {
        list.clear()
        list.add("全部")
        list.addAll(listCategory.map { it.name })
        findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeInserted(1, 0, list.size)
    }

    /**
     * The size is taken before clearing, so the removal notice covers exactly the rows that were
     * shown. When the list is already empty it removes zero rows.
     */
    private fun hideSelection() {
        val size = list.size
        list.clear()
        findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeRemoved(1, 0, size)
    }

    private fun pickerCity() {
        val hotCities = listOf(
                HotCity("北京", "北京", "101010100"),
                HotCity("上海", "上海", "101020100"),
                HotCity("广州", "广东", "101280101"),
                HotCity("深圳", "广东", "101280601"),
                HotCity("杭州", "浙江", "101210101")

        )
        CityPicker.from(this)
                .setLocatedCity(LocatedCity("上海", "上海", "101020100"))
                .setOnPickListener(object : OnPickListener {
                    override fun onPick(position: Int, data: City?) {
                        ViseLog.d("position: $position, data: $data")
                    }

                    override fun onCancel() {
                        ViseLog.d("onCancel")
                    }

                    override fun onLocate() {
                        ViseLog.d("onLocate")
                    }
                })
                .show()
    }

    /**
     * Runs on the main thread, so it may touch views. Only MSG_SELECT_CITY with a SelectCityEntry
     * object acts; other messages and object types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//回调放在主线程
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_SELECT_CITY -> {
                msg.obj?.let {
                    if (it is SelectCityEntry) {
                        // Replaces the city, refreshes the header's place label through payload 2,
                        // then reloads from page 1.
                        city = it
                        findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(0, 0, 2)
                        page = 1
                        updateDoctorList()
                    }
                }
            }
            else -> {
            }
        }
    }
}
