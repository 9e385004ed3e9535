/*
 * Forwards a tap on a reply's more button to the activity's showDialog, passing the top-level
 * comment the reply belongs to along with the reply itself.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import com.bratalor.app.entry.ChildArticleCommentEntry

/**
 * 评论内容操作点击事件
 */
internal class SubCommentMoreClickListener(
    private val binder: SubCommentBinder,
    private val childComment: ChildArticleCommentEntry
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        binder.parent.activity.showDialog(binder.comment, childComment)
    }
}
