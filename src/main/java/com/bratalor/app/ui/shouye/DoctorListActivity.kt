/*
 * Shows a paged list of doctors below a header row with a city tab and a category tab. Category
 * labels come from the launching intent, and the city starts from a fixed default. Choosing a
 * category in the drop-down popup or receiving a city event resets to page 1 and calls
 * updateDoctorList. That call replaces the list on page 1 and appends on later pages. Whether the
 * popup is open is tracked by popupWindow being non-null, and the toolbar back button and the
 * system back button close an open popup before leaving the screen.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.CategoryEntry
import com.bratalor.app.entry.DoctorEntry
import com.bratalor.app.entry.SelectCityEntry
import com.bratalor.app.http.Api
import com.vise.log.ViseLog

import kotlinx.android.synthetic.main.activity_doctor_list.*
import kotlinx.android.synthetic.main.item_doctor.view.*
import kotlinx.android.synthetic.main.item_doctor_list_category.view.*
import kotlinx.android.synthetic.main.item_doctor_list_head.view.*
import kotlinx.android.synthetic.main.layout_list.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorListActivity : PatientBaseActivity() {

    /**
     * Category entries in intent order, used as 1-based targets of currentCategory.
     */
    private lateinit var listCategory: List<CategoryEntry>
    /**
     * Selected category, where 0 means all and k > 0 means listCategory[k - 1]; for example, 2
     * selects listCategory[1].
     */
    var currentCategory = 0

    private var popupWindow: PopupWindow? = null

    /**
     * Popup labels with the all label at index 0, so a label's position equals the currentCategory
     * value it selects.
     */
    private val list = mutableListOf<String>()
    private val listDoctor = mutableListOf<DoctorEntry>()

    /**
     * Default city used until a city event replaces it; its cityCode filters the doctor request.
     */
    private var city = SelectCityEntry("上海", "31", "3101", null)

    /**
     * Page to request next; it is set to 1 before any reload and raised by one for each load-more.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_list)
        toolbarTitle.text = "医生"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            if (popupWindow != null) {
                hideSelection()
            } else {
                finish()
            }
        }
        // Defaults to 0, the all entry, when the extra is absent.
        currentCategory = intent.getIntExtra("currentCategory", 0)
        // Each element of the parcelable array is cast to CategoryEntry.
        listCategory = intent.getParcelableArrayExtra("categoryList")
            .map { it as CategoryEntry }
        list.clear()
        list.add("全部")
        list.addAll(listCategory.map { it.name })
        // The header section holds a single row, which carries the city and category tabs.
        pageRecyclerView.addItem(1, R.layout.item_doctor_list_head, listOf(1), { itemView, _ ->
            itemView.mRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                itemView.place.isSelected = false
                itemView.category.isSelected = false
                when (checkedId) {
                    R.id.category -> {
                        if (list.size > 0) {
                            hideSelection()
                        }
                    }
                }
            }
            itemView.place.isSelected = true
            itemView.place.text = city.name
            // Closes any open popup, then opens city selection; the chosen city returns later
            // through handleMsgOnMain.
            itemView.place.setOnClickListener {
                hideSelection()
                startActivity(Intent(this, SelectCityActivity::class.java))
                itemView.place.isSelected = true
                itemView.category.isSelected = false
            }
            itemView.category.text = if (currentCategory > 0) {
                listCategory[currentCategory - 1].name
            } else "全部"
            // Acts as a toggle: the first tap opens the category popup and the next tap closes it.
            itemView.category.setOnClickListener {
                if (popupWindow == null) {
                    showSelection()
                } else {
                    hideSelection()
                }
                itemView.place.isSelected = false
                itemView.category.isSelected = true
            }
        }, { itemView, position, payLoad ->
            // Payload 1 refreshes the category tab, payload 2 the city tab
            if (payLoad is Int) {
                when (payLoad) {
                    1 -> {
                        // Flips the tab's selected state rather than setting it.
                        itemView.category.isSelected = !itemView.category.isSelected
                        itemView.category.text = if (currentCategory > 0) {
                            listCategory[currentCategory - 1].name
                        } else {
                            "全部"
                        }
                    }
                    2 -> {
                        itemView.place.text = city.name
                    }
                }

            }
        })
        // Builds the header once with no refresh or load-more handlers.
        pageRecyclerView.initPage(1)
        pageRecyclerViewBottom.addItem(1, R.layout.item_doctor, listDoctor) { itemView, position ->
            val doctor = listDoctor[position]
            itemView.docName.text = doctor.real_name
            itemView.docSubName.text = doctor.position_name
            itemView.briefIntroduction.text = "擅长：${doctor.good_at}"
            itemView.docOffice.text = "${doctor.hospital_name} ${doctor.branch_name}"
            Glide.with(this)
                .load(doctor.img)
                .placeholder(R.mipmap.ic_gr_mrentx)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(itemView.docIcon)
            // The phone price is shown as received, with no parsing.
            itemView.pricePhone.text = "¥${doctor.phone_price}"
            // A missing, non-numeric or negative value shows the not-opened label, 0 shows free,
            // and anything else is shown as a float; for example, "30" becomes "¥30.0".
            val pricePicture = doctor.one_price.toFloatOrNull()
            itemView.pricePicture.text =
                if (pricePicture == null || pricePicture < 0) {
                    "未开通"
                } else {
                    if (pricePicture == 0f) {
                        "免费"
                    } else {
                        "¥$pricePicture"
                    }
                }
            val morePrice = doctor.more_price.toFloatOrNull()
            itemView.priceText.text =
                if (morePrice == null || morePrice < 0) {
                    "未开通"
                } else {
                    if (morePrice == 0f) {
                        "免费"
                    } else {
                        "¥$morePrice"
                    }
                }
            itemView.inquiry.setOnClickListener {

            }
            // Tapping the row opens the doctor's team screen with the doctor id.
            itemView.setOnClickListener {
                val intent = Intent(this, DoctorTeamActivity::class.java)
                intent.putExtra("doctorId", doctor.id)
                startActivity(intent)
            }
        }
        pageRecyclerViewBottom.setEmptyView(EmptyViewFactory.getNoResultView(this))
        // The first handler runs on refresh and restarts at page 1; the second runs on load-more
        // and requests the next page.
        pageRecyclerViewBottom.initPage(1, {
            page = 1
            updateDoctorList()
        }, {
            page++
            updateDoctorList()
        })
    }

    private fun updateDoctorList() {
        // Index 0 sends no category filter; otherwise the id is taken from listCategory one slot
        // below.
        val categoryId = if (currentCategory > 0) {
            listCategory[currentCategory - 1].id
        } else {
            null
        }
        ViseLog.d(city.cityCode)
        // A failed request ends the refresh or load-more, and a failed later page is asked again.
        Api.getDoctorList(null, city.cityCode, null, categoryId, null, page, 10, error = {
            if (page > 1) page--
            pageRecyclerViewBottom.complete()
        }) { doctorListEntry ->
            if (doctorListEntry != null) {
                // Pages hold 10 items, so load-more is enabled only when total exceeds one page;
                // for example, a total of 25 enables it.
                pageRecyclerViewBottom.isLoadMoreEnable = doctorListEntry.total > 10
                // Page 1 replaces the contents, while later pages append to what is already
                // loaded.
                if (page == 1) {
                    pageRecyclerViewBottom.complete()
                    listDoctor.clear()
                    listDoctor.addAll(doctorListEntry.list)
                    pageRecyclerViewBottom.notifyDataSetChanged()
                } else {
                    listDoctor.addAll(doctorListEntry.list)
                    // Once the count reaches total the list reports no more items; with a total of
                    // 25, the third page adds 5 and reaches 25.
                    if (listDoctor.size >= doctorListEntry.total) {
                        pageRecyclerViewBottom.onNoMore("")
                    } else {
                        pageRecyclerViewBottom.stopLoadingMore()
                        pageRecyclerViewBottom.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showSelection() {
        // The popup takes the doctor list's measured height, so it covers the list area below the
        // header.
        val popupHeight = pageRecyclerViewBottom.measuredHeight
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight).apply {
            contentView = LayoutInflater.from(this@DoctorListActivity)
                .inflate(R.layout.layout_list, null)
            contentView.listRecyclerView.addItem(1, R.layout.item_doctor_list_category, list) { itemView, position ->
                itemView.name.text = list[position]
                itemView.name.isChecked = position == currentCategory
                itemView.setOnClickListener {
                    // Picking the already-selected row only closes the popup; a new choice reloads
                    // from page 1 and refreshes the header.
                    if (currentCategory != position) {
                        currentCategory = position
                        page = 1
                        updateDoctorList()
                        // The last argument 1 matches the header's category payload branch, so
                        // only the category tab is rebound.
                        pageRecyclerView.notifyItemChanged(0, 0, 1)
                    }
                    hideSelection()
                }
            }
            contentView.listRecyclerView.initPage(1)
            // A tap on the popup's background outside the rows also dismisses it.
            contentView.setOnClickListener {
                hideSelection()
            }
        }
        // The popup is anchored directly under the header list.
        popupWindow?.showAsDropDown(pageRecyclerView)
    }

    private fun hideSelection() {
        popupWindow?.dismiss()
        // Clearing the reference marks the popup as closed; the toolbar, the back button and the
        // category tab all check it.
        popupWindow = null

    }

    /**
     * With the popup open, back closes only the popup and keeps the activity open.
     */
    override fun onBackPressed() {
        if (popupWindow != null) {
            hideSelection()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The handler runs on the main thread, so it may update views and reload the list directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        // Only a SelectCityEntry carried with MSG_SELECT_CITY changes the city. The header is refreshed
        // and the list reloads from page 1.
        if (msg.what == Msg.MSG_SELECT_CITY) {
            if (msg.obj is SelectCityEntry) {
                city = msg.obj
                // Payload 2 rebinds only the city text in the header.
                pageRecyclerView.notifyItemChanged(0, 0, 2)
                page = 1
                updateDoctorList()
            }
        }
    }
}
