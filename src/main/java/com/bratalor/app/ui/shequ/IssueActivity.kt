/*
 * Builds a post from a title and an ordered mix of text boxes and uploaded images, then submits
 * it. The rows of pageRecyclerView are bound straight from listContent, and every click, focus,
 * text change and upload edits that list in place and then calls notifyDataSetChanged to redraw.
 * currentPosition and each entry's isChecked together mark the row that has focus or is selected.
 * A new image goes in after that row. On submit, entries with neither text nor image are dropped,
 * and the rest go to Api.addPosts.
 */
package com.bratalor.app.ui.shequ

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.PostsContentEntry
import com.bratalor.app.entry.request.PostsBody
import com.bratalor.app.http.Api
import com.bratalor.app.util.ImageUtils
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import kotlinx.android.synthetic.main.activity_issue.*
import kotlinx.android.synthetic.main.item_posts_content.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IssueActivity : PatientBaseActivity() {


    /**
     * Stays 0 when the starting intent carries no circleId extra.
     */
    private var circleId: Int = 0
    private lateinit var issueBody: PostsBody
    /**
     * Starts as a single empty row with no image, so there is always a text box to type into.
     */
    internal val listContent: MutableList<PostsContentEntry> = mutableListOf(PostsContentEntry("", "", 0f, 0f, true, false))
    /**
     * The row whose text box last took focus; a watcher writes text into its entry only while this
     * still equals its row.
     */
    internal var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)

        toolbarTitle.text = "发布"
        toolbarSubtitle.text = "发布"
        toolbarBack.setOnClickListener { finish() }

        circleId = intent.getIntExtra("circleId", 0)
        // The title and content are left blank here and filled in only when the subtitle is
        // tapped.
        issueBody = PostsBody(circleId, LoginManager.patientId(), "", null)


        pageRecyclerView.addItem(1, R.layout.item_posts_content, listContent) { v, position ->
            val entry = listContent[position]

            // Only the last row gets four minimum lines, so the box at the bottom stays large
            // enough to tap.
            v.issueText.minLines = if (position == listContent.size - 1) 4 else 0

            // A row with an image URL shows the picture. A row without one shows an editable text
            // box.
            if ((entry.img_urls != null && entry.img_urls!!.length > 0)) {
                v.issueText.visibility = View.GONE
                v.issueImage.visibility = View.VISIBLE
                if (entry.isChecked == true) {
                    v.delete.visibility = View.VISIBLE
                    v.issueImage.setBackgroundResource(R.drawable.bg_theme_stroke)
                } else {
                    v.delete.visibility = View.GONE
                    v.issueImage.setBackgroundResource(0)
                }
                v.issueImage.setOnClickListener {
                    // Selection is exclusive: every entry is cleared first, then this one is
                    // flipped, so a second tap deselects it.
                    val wasChecked = entry.isChecked == true
                    listContent.forEach {
                        it.isChecked = false
                    }
                    entry.isChecked = !wasChecked
                    pageRecyclerView.notifyDataSetChanged()
                }
                Glide.with(this).load(entry.img_urls).into(v.issueImage)
                v.delete.setOnClickListener {
                    // Removes this exact entry object, not an index, so positions shifted by
                    // earlier edits do not matter.
                    listContent.remove(entry)
                    pageRecyclerView.notifyDataSetChanged()
                }
            } else {
                v.issueText.visibility = View.VISIBLE
                // The watcher of the entry this box showed before comes off, so it writes no more.
                (v.issueText.tag as? TextWatcher)?.let { v.issueText.removeTextChangedListener(it) }
                v.issueText.setText(entry.content)
                v.issueText.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {

                        listContent.forEach {
                            it.isChecked = false
                        }
                        entry.isChecked = true
                        // Recorded so the image-upload code and the watcher both know which row is
                        // current.
                        currentPosition = position
                        // One watcher a box: the one of an earlier focus comes off first.
                        (v.issueText.tag as? TextWatcher)?.let { v.issueText.removeTextChangedListener(it) }
                        v.issueText.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                //判断当前正聚焦的为 内容edit才赋值且如果只有一个edit仅当当前checked才赋值
                                if (v.issueText.hasFocus() && (entry.img_urls == null || entry.img_urls!!.length <= 0) && currentPosition == position) {
                                    entry.content = s.toString()
                                    // A text row emptied by the user is removed, unless it is the
                                    // last row, which must stay as the final input box.
                                    if ((entry.content == null || entry.content!!.length == 0) && (entry.img_urls == null || entry.img_urls!!.length == 0) && entry != listContent.last()) {
                                        listContent.remove(entry)
                                        pageRecyclerView.notifyDataSetChanged()
                                    }
                                }
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            }
                        }.also { v.issueText.tag = it })
                    }
                }

                v.delete.visibility = View.GONE
                v.issueImage.visibility = View.GONE
            }
        }

        pageRecyclerView.initPage(1)


        addImage.setOnClickListener {
            // The permission result is handed on in onRequestPermissionsResult, and the chosen
            // image comes back through onActivityResult.
            ImageUtils.autoObtainStoragePermission(this)
        }

        toolbarSubtitle.setOnClickListener {
            if (issueTitle.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "标题不能为空")
                return@setOnClickListener
            }
            // Blocks only a single empty text row; for example, an image row plus an empty last
            // row (size 2) passes.
            if ((listContent[0].content.isNullOrEmpty() && listContent.size <= 1)) {
                ToastUtil.showToast(this, "内容不能为空")
                return@setOnClickListener
            }

            // The trailing empty input row is dropped before sending.
            if (listContent[listContent.size - 1].content.isNullOrEmpty())
                listContent.removeAt(listContent.size - 1)
            issueBody.title = issueTitle.text.toString()
            // filter keeps the same entry objects as listContent, so the nulling below changes the
            // live list's entries too.
            issueBody.content = listContent.filter { !it.content.isNullOrEmpty() || !it.img_urls.isNullOrEmpty() }
            issueBody.content?.forEach {
                // Clears the view-only flags on each entry being sent.
                it.isChecked = null
                it.hasWatcher = null
            }

            Api.addPosts(issueBody) {
                // Other screens learn of the change through this EventBus message before this
                // screen closes.
                EventBus.getDefault().post(Msg(Msg.MSG_ISSUE_DELETE_POSTS))
                ToastUtil.showToast(this@IssueActivity, "发布成功,待审核")
                finish()
            }

        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        ImageUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cropping is off; the callback supplies the decoded bitmap, used for its size, and the
        // file to upload.
        ImageUtils.setCrop(false).onActivityResult(this, requestCode, resultCode, data) { bitmap, file ->
            Api.uploadImage(file) {
                // An empty upload result inserts nothing.
                if (!it.isNullOrEmpty()) {
                    // The image goes after the checked row, or before the last row if none is
                    // checked. For example, with [A checked, B], index is 1, giving [A, image, B].
                    var index = listContent.size - 1
                    // The last row is never searched, so checking it falls back to the default
                    // index.
                    for (position in 0 until listContent.size-1) {
                        if (listContent[position].isChecked == true) {
                            index = position + 1
                            break
                        }
                    }
                    listContent.add(index,
                            PostsContentEntry("", it[0].url, bitmap.height.toFloat(), bitmap.width.toFloat(), false, false))
                    //中间插入后需要检查最后的内容
                    val entry = listContent[listContent.size - 1]
                    // If the last box holds text, that text moves into a new row at the same
                    // index, above the image, and the last box is emptied. For example, [A, image,
                    // B] becomes [A, B, image, ""].
                    if (entry.content != null && entry.content!!.length > 0) {
                        listContent.add(index,
                                PostsContentEntry(entry.content, "", 0f, 0f, false, false))
                        listContent[listContent.size - 1].content = ""
                    }
                    ViseLog.d(listContent)
                    pageRecyclerView.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
