/*
 * Runs a search screen where the user types a keyword, picks one of three categories from a
 * collapsible RecyclerView dropdown, and opens SearchListActivity with both. Past keywords are
 * kept as a string set under the "setSearchHistory" key via SPUtils. updateHistory loads them into
 * setSearchHistory and shows them as tags that refill the input when tapped. The fields isShow and
 * selectItem are shared with the inner SearchTypeAdapter, which reads them to decide row count and
 * labels and writes them when a row is clicked. While the dropdown is open, a tap on the outside
 * area, a tag or the delete icon only closes it.
 */
package com.bratalor.app.ui.shouye

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.HistoryRecordBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.SearchListActivity
import com.pdog.dimension.dp
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.KeyBoardUtils
import com.jallarix.common.util.SPUtils
import com.jallarix.common.widget.VH
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : PatientBaseActivity() {
    /**
     * True while the category dropdown is expanded; SearchTypeAdapter then shows a header row plus
     * one row per category, and the list is 120dp high instead of 30dp.
     */
    var isShow = false
    /**
     * Index into the adapter's three-entry label list (0 to 2); search() sends it plus one as the
     * intent type and maps it separately for the history record.
     */
    var selectItem = 0
    /**
     * Assigned only by updateHistory, which onCreate calls before any listener that uses it can
     * fire; as a HashSet it stores a repeated keyword once, and tag order is not the order of
     * searches.
     */
    private lateinit var setSearchHistory: HashSet<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)


        findViewById<ImageView>(R.id.back).setOnClickListener {
            this@SearchActivity.finish()

        }
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener {
            this@SearchActivity.finish()
        }

        findViewById<RecyclerView>(R.id.searchItems).adapter = SearchTypeAdapter(this)
        findViewById<RecyclerView>(R.id.searchItems).layoutManager = LinearLayoutManager(this)
        findViewById<LinearLayout>(R.id.outside).setOnClickListener {
            if (isShow) {
                hideSelection()
            }
        }
        // Shows the clear icon only while the input holds at least one character, so the icon also
        // hides after the clear icon or a successful search empties the field.
        findViewById<EditText>(R.id.searchContent).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.clear).visibility = if (findViewById<EditText>(R.id.searchContent).text.toString().length > 0) View.VISIBLE else View.GONE
            }

        })
        // Returns true for every editor action, so the field consumes all of them, but only the
        // search action starts a search.
        findViewById<EditText>(R.id.searchContent).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            true

        }
        findViewById<ImageView>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.searchContent).setText("")
        }
        findViewById<ImageView>(R.id.search).setOnClickListener {
            search()
        }


        updateHistory()
        findViewById<TagFlowLayout>(R.id.mFlowLayout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                // An open dropdown is closed first and the tap goes no further, so a tag fills the
                // input only when the dropdown is collapsed.
                if (isShow) {
                    hideSelection()
                    return true
                } else {
                    val tag = findViewById<TagFlowLayout>(R.id.mFlowLayout).adapter.getItem(position) as String
                    findViewById<EditText>(R.id.searchContent).setText(tag)
                    // Puts the cursor after the inserted tag text before showing the keyboard, so
                    // the user can keep editing the keyword.
                    findViewById<EditText>(R.id.searchContent).setSelection(findViewById<EditText>(R.id.searchContent).text.length)
                    KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.searchContent), this@SearchActivity)
                 return true
                }
            }

        })


        findViewById<ImageView>(R.id.delete).setOnClickListener {
            if (isShow) {
                hideSelection()
            } else {
                // Empties the set, writes the empty set back under the same key, then reloads so
                // the tag list is rebuilt empty.
                setSearchHistory.clear()
                SPUtils.putStringSet(this, "setSearchHistory", setSearchHistory)
                updateHistory()
            }
        }


    }




    /**
     * Collapses the dropdown without changing selectItem. isShow is cleared first, so the height
     * expression below yields 30dp and the adapter drops back to one row on notifyDataSetChanged.
     */
    private fun hideSelection() {
        isShow = false
        findViewById<RecyclerView>(R.id.searchItems).layoutParams = findViewById<RecyclerView>(R.id.searchItems).layoutParams.apply {
            (this as RelativeLayout.LayoutParams).height = (if (isShow) 120 else 30).dp
        }
        findViewById<RecyclerView>(R.id.searchItems).setBackgroundResource(R.drawable.bg_main_white_round)
        findViewById<RecyclerView>(R.id.searchItems).elevation = 0f
        findViewById<RecyclerView>(R.id.searchItems).adapter?.notifyDataSetChanged()
    }

    private fun search() {
        // Blank input shows a toast and stops before any navigation or network call.
        if (findViewById<EditText>(R.id.searchContent).text.isNullOrEmpty()) {
            ToastUtil.showToast(this, "搜索关键词不能为空")
            return
        }
        val content = findViewById<EditText>(R.id.searchContent).text.toString()
        val intent = Intent(this, SearchListActivity::class.java)
        intent.putExtra("type", selectItem + 1)
        intent.putExtra("content", content)
        startActivity(intent)
        // The record type differs from the intent type: selectItem 1 gives intent type 2 but
        // record type 3, and selectItem 2 gives intent type 3 but record type 2.
        var type = when (selectItem) {
            0 -> 1
            1 -> 3
            2 -> 2
            else -> 3
        }
        // The keyword enters local history, and the input is cleared, only when the callback
        // reports success; the result page has already been opened either way.
        Api.addHistoryRecord(HistoryRecordBody(LoginManager.patientId(), content, type)) {
            if (it) {
                setSearchHistory.add(content)
                SPUtils.putStringSet(this, "setSearchHistory", setSearchHistory)
                findViewById<EditText>(R.id.searchContent).setText("")
                updateHistory()
            }
        }
    }

    private fun updateHistory() {
        // Reloads from storage instead of reusing the in-memory set and treats a missing entry as
        // empty. It then replaces the whole tag adapter so the tags match the stored set.
        setSearchHistory = SPUtils.getStringSet(this, "setSearchHistory")?.toHashSet() ?: hashSetOf()
        findViewById<TagFlowLayout>(R.id.mFlowLayout).adapter = object : TagAdapter<String>(setSearchHistory.toList()) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val tv = LayoutInflater.from(this@SearchActivity).inflate(R.layout.item_search_history, parent, false)
                tv.findViewById<TextView>(R.id.text).text = t
                return tv
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

    /**
     * Renders the category selector. Collapsed, it shows one row with the current category and the
     * arrow at 0 degrees. Expanded, it shows a header row at position 0 with the arrow turned 180
     * degrees, followed by one checkable row per category.
     */
    inner class SearchTypeAdapter(private val context: Context) : RecyclerView.Adapter<VH>() {
        private val searchStringList = listOf("医生", "内容", "社区")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(context).inflate(R.layout.item_search_item, parent, false))
        }

        /**
         * The row count follows isShow, so notifyDataSetChanged must follow every toggle, as in
         * the click handler and hideSelection.
         */
        override fun getItemCount() = if (isShow) 1 + searchStringList.size else 1

        override fun onBindViewHolder(holder: VH, position: Int) {
            val v = holder.v
            if (isShow) {
                if (holder.adapterPosition == 0) {
                    v.findViewById<CheckedTextView>(R.id.selection).apply {
                        text = searchStringList[selectItem]
                        isChecked = false
                    }
                    v.findViewById<ImageView>(R.id.arrow).apply {
                        rotation = 180f
                        visibility = View.VISIBLE
                    }
                } else {
                    v.findViewById<CheckedTextView>(R.id.selection).apply {
                        text = searchStringList[holder.adapterPosition - 1]
                        // Position p maps to category p - 1; with selectItem 1, the row at
                        // position 2 is checked.
                        isChecked = selectItem == (holder.adapterPosition - 1)
                    }
                    v.findViewById<ImageView>(R.id.arrow).apply {
                        visibility = View.INVISIBLE
                    }

                }
            } else {
                v.findViewById<CheckedTextView>(R.id.selection).apply {
                    text = searchStringList[selectItem]
                    isChecked = false
                }
                v.findViewById<ImageView>(R.id.arrow).apply {
                    rotation = 0f
                    visibility = View.VISIBLE
                }
            }

            // Every row toggles the dropdown. Opening switches to the square background with
            // raised elevation. Closing restores the round background and flat elevation, matching
            // hideSelection.
            v.findViewById<LinearLayout>(R.id.item).setOnClickListener {
                isShow = !isShow
                findViewById<RecyclerView>(R.id.searchItems).layoutParams = findViewById<RecyclerView>(R.id.searchItems).layoutParams.apply {
                    (this as RelativeLayout.LayoutParams).height = (if (isShow) 120 else 30).dp
                }
                if (isShow) {
                    findViewById<RecyclerView>(R.id.searchItems).setBackgroundResource(R.drawable.bg_main_white)
                    findViewById<RecyclerView>(R.id.searchItems).elevation = 2f.dp.toFloat()
                } else {
                    // While expanded, position 0 is the header, so only positions 1 to 3 change
                    // the choice, and collapsing from the header keeps the old one; tapping
                    // position 3 sets selectItem to 2.
                    if (holder.adapterPosition > 0) {
                        selectItem = holder.adapterPosition - 1
                    }
                    findViewById<RecyclerView>(R.id.searchItems).setBackgroundResource(R.drawable.bg_main_white_round)
                    findViewById<RecyclerView>(R.id.searchItems).elevation = 0f
                }
                findViewById<RecyclerView>(R.id.searchItems).adapter?.notifyDataSetChanged()
            }
        }

    }
}
