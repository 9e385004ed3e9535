/*
 * Opens the activity's dialog for a nested reply, passing both the parent comment from the binder
 * and the tapped child.
 */
package com.bratalor.app.ui.neirong

import android.view.View

import com.bratalor.app.entry.ChildArticleCommentEntry

internal class ChildCommentMoreClickListener(private val binder: ChildCommentBinder, private val childComment: ChildArticleCommentEntry) : View.OnClickListener {

    override fun onClick(it: View?) {
        binder.commentBinder.activity.showDialog(binder.comment, childComment)
    }
}
