/*
 * Lets a patient view and add document records under three tabbed categories, each keeping its own
 * picked images, fetched records and load flag in an Item. Every section binder of the main list
 * reads listCategory[currentCategory], so switching tabs only rebinds the list against another
 * Item. A picked picture comes back through onActivityResult, is uploaded, and is put before the
 * placeholder tile; the upload button then posts the joined URLs, and the reply clears that picker
 * and refetches that category's records and, for the first category, the completion percentage.
 * Replies are written to the category that asked for them, so a tab switch while a request is
 * pending does not mix categories.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.CycleEntry
import com.bratalor.app.entry.DocumentEntry
import com.bratalor.app.entry.request.AddDocumentBody
import com.bratalor.app.http.Api
import com.bratalor.app.util.ImageUtils
import com.pdog.dimension.dp
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.ui.ShowImageDialog
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main list is built once in onCreate from five sections in a fixed order (progress, picker,
 * title, divider, record rows); later callbacks address the first two by position 0 and 1 and the
 * record rows as starting at 4.
 */
class MyDocumentActivity : PatientBaseActivity() {

    /**
     * url is what the image upload returned and is what uploadDocument joins; bitmap is only the
     * local preview, recycled when its tile is deleted.
     */
    data class Image(var url: String, val bitmap: Bitmap)

    /**
     * imageList always ends with one null that renders as the add tile, so its image count is size
     * minus one; listDocument holds the last fetched records; isLoad marks that a fetch was
     * already started for this tab.
     */
    data class Item(
        val text: String,
        var isChecked: Boolean,
        val imageList: MutableList<Image?>,
        val categoryCode: String,
        val listDocument: MutableList<DocumentEntry>,
        var isLoad: Boolean
    )

    /**
     * The first category starts checked and already marked loaded, since onCreate fetches it
     * directly; only index 0 has the completion bar and the cycle choice.
     */
    val listCategory = listOf(
        Item("生殖中心", true, mutableListOf(null), "shengzhizhongxin", mutableListOf(), true),
        Item("妇科", false, mutableListOf(null), "fuke", mutableListOf(), false),
        Item("男科", false, mutableListOf(null), "nake", mutableListOf(), false)
    )

    /**
     * Filled once by getCycleList and reused for every later upload in category 0.
     */
    val listCycle = mutableListOf<CycleEntry>()

    /**
     * Index into listCategory read by every binder and callback; only a tab click changes it.
     */
    var currentCategory = 0

    /**
     * Completion percentage from the server, 0 until the first reply; drives both the bar and the
     * moving label.
     */
    private var mProgress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_document)
        findViewById<TextView>(R.id.toolbarTitle).text = "我的档案"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        // Loads the completion and the first category's records; since that tab's isLoad is
        // already true, clicking it never repeats this fetch.
        updateProgress()
        updateDocumentList()

        findViewById<PageRecyclerView>(R.id.articleCategory).addItem(
            1, R.layout.item_document_category, listCategory
        ) { itemView, position ->

            val item = listCategory[position]
            itemView.findViewById<CheckedTextView>(R.id.category).text = item.text
            itemView.findViewById<CheckedTextView>(R.id.category).isChecked = item.isChecked
            itemView.findViewById<CheckedTextView>(R.id.category).setOnClickListener {

                // Keeps exactly one tab checked: all flags are cleared, then the tapped one is set
                // and the tab strip redrawn.
                listCategory.forEach {
                    it.isChecked = false
                }

                currentCategory = position
                // Refreshing the whole main list makes every section rebind against the new Item,
                // e.g. the progress row collapses for categories 1 and 2.
                findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()

                item.isChecked = true
                findViewById<PageRecyclerView>(R.id.articleCategory).notifyDataSetChanged()

                // The flag is set right after the fetch starts, so repeat taps do not fetch again
                // even before the reply; later refreshes come only from uploads.
                if ( !item.isLoad ) {
                    updateDocumentList()
                    listCategory[position].isLoad = true
                }
            }
        }
        findViewById<PageRecyclerView>(R.id.articleCategory).initPage(listCategory.size )

        findViewById<PageRecyclerView>(R.id.pageRecyclerView).run pageList@{

            // The progress section stays in the list for every category but is collapsed with GONE
            // outside category 0, so section positions never shift.
            addItem(1, R.layout.item_document_progress, listOf(1)) { view, _ ->

                if ( currentCategory == 0 ) {
                    view.findViewById<RelativeLayout>(R.id.item0).visibility = View.VISIBLE
                    view.findViewById<ProgressBar>(R.id.progressBar).progress = mProgress
                    // The label slides along a 270dp track in proportion to the percentage; at 40%
                    // it moves 270 * 40 / 100 = 108dp, converted to pixels by dp.
                    view.findViewById<TextView>(R.id.progressLabel).translationX = 270.dp * mProgress / 100f
                    view.findViewById<TextView>(R.id.progressLabel).text = "$mProgress%"
                }
                else {
                    view.findViewById<RelativeLayout>(R.id.item0).visibility = View.GONE
                }

            }

            // Full binds rebuild the picker; the second lambda after this one handles payload
            // updates from upload callbacks without a full rebuild.
            addItem(1, R.layout.item_upload_document, listOf(1), { itemView, _ ->

                itemView.findViewById<PageRecyclerView>(R.id.imagePicker).clearItem()

                itemView.findViewById<PageRecyclerView>(R.id.imagePicker).run {

                    addItem(1, R.layout.item_image, listCategory[currentCategory].imageList) { tile, index ->

                        val image = listCategory[currentCategory].imageList[index]
                        // A null entry is the add tile; tapping it starts the ImageUtils flow
                        // whose picture later arrives in onActivityResult.
                        if ( image == null ) {

                            tile.findViewById<ImageView>(R.id.imageAdd).visibility = View.VISIBLE
                            tile.findViewById<ImageView>(R.id.imageDelete).visibility = View.GONE

                            tile.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_placeholder_blue)
                            tile.findViewById<ImageView>(R.id.image).setOnClickListener {
                                ImageUtils.autoObtainStoragePermission(this@MyDocumentActivity)
                            }
                        }
                        else {

                            tile.findViewById<ImageView>(R.id.imageAdd).visibility = View.GONE
                            tile.findViewById<ImageView>(R.id.imageDelete).visibility = View.VISIBLE

                            // A real image shows its local bitmap, while the viewer dialog is
                            // given the uploaded url.
                            tile.findViewById<ImageView>(R.id.image).setImageBitmap(image.bitmap)
                            tile.findViewById<ImageView>(R.id.image).setOnClickListener {
                                ShowImageDialog().also {
                                    val bundle = Bundle()
                                    bundle.putString("url", image.url)
                                    it.arguments = bundle
                                    it.show(supportFragmentManager, "ShowImageDialog")
                                }
                            }

                            tile.findViewById<ImageView>(R.id.imageDelete).setOnClickListener {
                                // Only real images show a delete button, so the trailing
                                // placeholder is never removed here. The tile lets go of the
                                // bitmap before it is recycled, as the removal animation still
                                // draws the tile.
                                val imageRemove = listCategory[currentCategory].imageList.removeAt(index)
                                tile.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                                imageRemove?.bitmap?.recycle()

                                this@pageList.findViewById<PageRecyclerView>(R.id.imagePicker).notifyItemRangeRemoved(0, index, 1)
                            }
                        }
                    }
                    initPage(1, 0)
                }

                itemView.findViewById<TextView>(R.id.upload).setOnClickListener {

                    val size = listCategory[currentCategory].imageList.size
                    // A size of 1 means only the placeholder is left, so there is nothing to send.
                    if ( size <= 1 ) {
                        ToastUtil.showToast(this@MyDocumentActivity, "请选择需要上传的图片")
                        return@setOnClickListener
                    }

                    // Only the first category asks for a cycle. Its id is sent with the upload.
                    // Other categories always send 0, and a negative id from the dialog skips
                    // the upload.
                    if ( currentCategory == 0 ) {
                        getCycleList {
                            SelectCycleDialog().also { dialog ->
                                val bundle = Bundle()
                                bundle.putParcelableArray("cycles", listCycle.toTypedArray())
                                dialog.arguments = bundle
                                dialog.setListener { cycleId ->
                                    if ( cycleId >= 0 ) {
                                        uploadDocument(cycleId)
                                    }
                                }.show(supportFragmentManager, "SelectCycleDialog")
                            }
                        }
                    }
                    else {
                        uploadDocument(0)
                    }

                }

            }) { view, _, payload ->

                if ( payload is Int ) {
                    // An Int payload is the index onActivityResult inserted at, so only that
                    // picker tile is added.
                    view.findViewById<PageRecyclerView>(R.id.imagePicker).notifyItemRangeInserted(0, payload, 1)
                }
                // A Boolean payload comes after a finished upload, when the whole picker was
                // reset, so it is redrawn completely.
                if ( payload is Boolean ) {
                    view.findViewById<PageRecyclerView>(R.id.imagePicker).notifyDataSetChanged()
                }
            }

            addItem(1, R.layout.item_zhuanlan, listOf(1)) { view, _ ->
                view.findViewById<TextView>(R.id.titleDoc).text = listCategory[currentCategory].text + "档案"
                view.findViewById<ImageView>(R.id.moreDoc).visibility = View.GONE
            }

            addItem(1, R.layout.item_divider, listOf(1))

            // The count is given as a lambda so it is read from the current category each time the
            // list lays out, not fixed at setup.
            addItem(1, R.layout.item_document, { listCategory[currentCategory].listDocument.size }) { view, index ->
                val document = listCategory[currentCategory].listDocument[index]

                // In category 0 a bottom divider closes a group: it shows on the last row, and on
                // an unnamed row whose next row has a different name. For rows named [A, -, -, B,
                // -] only rows 2 and 4 show it; rows with equal names never do.
                when ( currentCategory ) {

                    0 -> {
                        if (index < listCategory[currentCategory].listDocument.size - 1) {
                            val nextDocument =
                                listCategory[currentCategory].listDocument[index + 1]
                            if (document.name != nextDocument.name) {
                                if (document.name.isNullOrEmpty()) {
                                    view.findViewById<View>(R.id.documentDividerBottom).visibility =
                                        View.VISIBLE
                                } else {
                                    view.findViewById<View>(R.id.documentDividerBottom).visibility =
                                        View.GONE
                                }
                            } else {
                                view.findViewById<View>(R.id.documentDividerBottom).visibility =
                                    View.GONE
                            }
                        } else {
                            view.findViewById<View>(R.id.documentDividerBottom).visibility =
                                View.VISIBLE
                        }

                        // Only the first row of each group carries a name, set in
                        // updateDocumentList, so unnamed rows hide the title and top divider and
                        // read as part of the group above.
                        if (document.name.isNullOrEmpty()) {
                            view.findViewById<TextView>(R.id.documentTitle).visibility = View.GONE
                            view.findViewById<View>(R.id.documentDivider).visibility = View.GONE
                        } else {
                            view.findViewById<TextView>(R.id.documentTitle).visibility = View.VISIBLE
                            view.findViewById<View>(R.id.documentDivider).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.documentTitle).text = document.name
                        }
                    }

                    // Categories 1 and 2 are flat lists, so each row is its own block with a
                    // bottom divider.
                    1, 2-> {
                        view.findViewById<TextView>(R.id.documentTitle).visibility = View.GONE
                        view.findViewById<View>(R.id.documentDivider).visibility = View.GONE
                        view.findViewById<View>(R.id.documentDividerBottom).visibility = View.VISIBLE
                    }
                }

                view.findViewById<TextView>(R.id.documentTime).text = document.time

                // img_urls is semicolon-joined the same way uploadDocument builds it; empty parts
                // are dropped, so "" gives no tiles and a trailing semicolon adds none.
                val list = document.img_urls.split(";").filter { it.isNotEmpty() }

                view.findViewById<PageRecyclerView>(R.id.documentImages).run {

                    // Row views are reused, so the inner list is cleared before being filled for
                    // this record.
                    clearItem()

                    addItem(1, R.layout.item_image, list) { tile, innerIndex ->

                        tile.findViewById<ImageView>(R.id.imageAdd).visibility = View.GONE
                        tile.findViewById<ImageView>(R.id.imageDelete).visibility = View.GONE
                        Glide.with(this@MyDocumentActivity).load(list[innerIndex]).centerCrop().into(tile.findViewById<ImageView>(R.id.image))
                        tile.findViewById<ImageView>(R.id.image).setOnClickListener {
                            ShowImageDialog().also { dialog ->
                                val bundle = Bundle()
                                bundle.putString("url", list[innerIndex])
                                dialog.arguments = bundle
                                dialog.show(supportFragmentManager, "ShowImageDialog")
                            }
                        }
                    }

                    initPage(1, 0)
                }
            }

            initPage(1)
        }

    }

    /**
     * Sends every picked image of the current category as one record. Given the single trailing
     * null, a size above 1 guarantees at least one URL.
     */
    fun uploadDocument(cycleId: Int) {
        val category = listCategory[currentCategory]
        val imageList = category.imageList
        if (imageList.size > 1) {
            var imgUrls = ""
            imageList.forEach {
                if ( it != null ) {
                    imgUrls = "$imgUrls;${it.url}"
                }
            }
            // The loop puts a semicolon before each URL, so the first one is dropped: [u1, u2,
            // null] gives ";u1;u2" and then "u1;u2".
            imgUrls = imgUrls.substring(1)

            Api.addDocument(
                AddDocumentBody(
                    category.categoryCode,
                    cycleId,
                    imgUrls,
                    LoginManager.patientId()
                )
            ) {
                // Resets the uploaded category's picker to just the placeholder, then refreshes
                // the picker with a Boolean payload.
                imageList.clear()
                imageList.add(null)

                findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(1, 0, true)

                // The captured category is passed explicitly, so the refresh goes to the uploaded
                // category even if the user switched tabs meanwhile.
                updateDocumentList(category)
                // Only the first category has the completion bar, so only its uploads refetch the
                // percentage.
                if ( category === listCategory[0] ) {
                    updateProgress()
                }
            }
        }
    }

    /**
     * Stores the server's percentage, then rebinds position 0 with a null payload so the progress
     * row is fully rebound.
     */
    private fun updateProgress() {
        Api.getDocumentCompletion(LoginManager.patientId()) {
            mProgress = it
            findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(0, 0, null)
        }
    }

    /**
     * Runs callback once cycles are available, fetching them only while listCycle is empty.
     */
    fun getCycleList(callback: () -> Unit) {
        if (listCycle.isEmpty()) {
            Api.getPatientCycle("patient_cycle") { cycleList: List<CycleEntry>? ->
                if (cycleList != null) {
                    listCycle.addAll(cycleList)
                    callback()
                }
            }
        } else {
            callback()
        }
    }

    /**
     * Defaults to the shown category; uploadDocument passes its own category so the reply lands
     * there.
     */
    fun updateDocumentList(category: Item = listCategory[currentCategory]) {
        Api.getDocumentList(LoginManager.patientId(), category.categoryCode) { documentTypeList ->
            if (documentTypeList != null) {

                // The reply goes to the category it was asked for; the rows change only while
                // that category is shown. The removal must be reported with the old size before
                // the list is cleared. The new size is reported as an insert afterward.
                val shown = category === listCategory[currentCategory]
                if (shown) findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeRemoved(4, 0,
                    category.listDocument.size, false)
                category.listDocument.clear()
                // For this code the reply is a list of groups; each non-empty group is flattened
                // into its records, with the group's name and id stored on its first record for
                // the row binder.
                if ( documentTypeList.code == "shengzhizhongxin" ) {
                    documentTypeList.list.forEach { documentList ->
                        if (documentList.data.isNotEmpty()) {
                            documentList.data[0].name = documentList.name
                            documentList.data[0].p_id = documentList.id
                            category.listDocument.addAll(documentList.data)
                        }
                    }
                }
                else {
                    // Other codes return records directly, added as they are.
                    category.listDocument.addAll(documentTypeList.list)
                }
                if (shown) findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeInserted(4, 0,
                    category.listDocument.size)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to ImageUtils, which continues the picture flow started from the
        // add tile.
        ImageUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first URL of the upload reply is kept; an empty or null reply leaves the picker
        // unchanged.
        ImageUtils.onActivityResult(this, requestCode, resultCode, data) { bitmap, file ->
            val imageList = listCategory[currentCategory].imageList
            Api.uploadImage(file) { list ->
                if (!list.isNullOrEmpty()) {
                    // Inserts before the trailing null, so the "add" tile stays last. For example,
                    // with [a, null] the index is 1. The picker shows it if its category still is.
                    val index = imageList.size - 1
                    imageList.add(index, Image(list[0].url, bitmap))
                    if (imageList === listCategory[currentCategory].imageList)
                        findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyItemChanged(1, 0, index)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
