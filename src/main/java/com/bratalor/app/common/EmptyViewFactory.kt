/*
 * Builds the placeholder TextViews that stand in for a list or page with nothing to show. Every
 * builder makes a new TextView on the given context, colours its text with colorTextHint, centres
 * it, puts the ic_wuneirong drawable above the text at its intrinsic size, and spaces them with
 * getDp(12); only the message differs. Each call returns a fresh view, and an Android view can
 * have only one parent, so one result must not be added to two containers.
 */
package com.bratalor.app.common

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.bratalor.app.R
import com.pdog.dimension.getDp

object EmptyViewFactory{
    /**
     * The message reads "no related results yet".
     */
    fun getNoResultView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无相关结果"
            // context.getColor(int) needs API 23 or higher and resolves the colour against the
            // given context's theme.
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            // The second of the four relative slots is top, so the image sits above the text; a 0
            // in the other slots leaves them empty.
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            // compoundDrawablePadding is given in pixels, so the 12 goes through getDp before it
            // is applied.
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no comments yet".
     */
    fun getNoCommentView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无评论"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no invited friends yet".
     */
    fun getNoFriendView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无邀请的好友"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no posts yet".
     */
    fun getNoPostsView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无帖子"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no consultations yet".
     */
    fun getNoConsultView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无咨询"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no favourites yet".
     */
    fun getNoFavoriteView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无收藏"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no content yet".
     */
    fun getNoContentView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无内容"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * Despite the method name, the text speaks of exchanges: "no redemptions yet".
     */
    fun getNoOrderView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无兑换"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "no products yet".
     */
    fun getNoProductView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无商品"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

    /**
     * The message reads "nothing published yet".
     */
    fun getNoIssueView(context: Context) : TextView{
        return TextView(context).apply {
            text = "暂无发布"
            setTextColor(context.getColor(R.color.colorTextHint))
            gravity = Gravity.CENTER
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_wuneirong, 0, 0)
            compoundDrawablePadding = getDp(12)
        }
    }

}
