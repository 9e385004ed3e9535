/*
 * Caches the patient's message categories from Api and posts an MSG_MESSAGE_LIST_CHANGE Msg on the
 * default EventBus after each non-null refresh. init starts the first fetch and readMessage starts
 * another. hasUnReadMsg reads the cache as it stands at that moment.
 */
package com.bratalor.app.common

import com.bratalor.app.entry.ListEntry
import com.bratalor.app.entry.MessageCategoryDistinctEntry
import com.bratalor.app.entry.MessageEntry
import com.bratalor.app.http.Api
import org.greenrobot.eventbus.EventBus

object MessageManager {
    fun init() {
        getMessageCategory()
    }

    private val mutableListMessageCategory = mutableListOf<MessageCategoryDistinctEntry>()
    /**
     * Returns the same mutable instance, so anyone holding it sees later refreshes rather than a
     * snapshot.
     */
    val listMessageCategory: List<MessageCategoryDistinctEntry>
        get() {
            return mutableListMessageCategory
        }

    fun getMessageCategory() {
        Api.getMessageCategoryList(LoginManager.patientId().toString(), "patient") {
            // The list is cleared before the null check, so a null response empties the cache and
            // posts no event.
            mutableListMessageCategory.clear()
            if (it != null) {
                mutableListMessageCategory.addAll(it)
                EventBus.getDefault().post(Msg(Msg.MSG_MESSAGE_LIST_CHANGE))
            }
        }
    }

    fun hasUnReadMsg(): Boolean {
        var badgeCount = 0
        listMessageCategory.forEach {
            if (!it.categoryBedge.isNullOrEmpty()) {
                // Badges are parsed and summed. For example, "2", null and "0" add up to 2, which
                // gives true. A non-numeric badge makes toInt throw.
                badgeCount += it.categoryBedge!!.toInt()
            }
        }
        return badgeCount > 0
    }

    fun readMessage(msgId: Int, complete: (() -> Unit)? = null) {
        Api.readMessage(msgId) {
            // complete runs before the refresh is requested, so the badges it reads may still be
            // stale.
            complete?.invoke()
            getMessageCategory()
        }
    }

    fun getMessageList(categoryCode: String, success: (ListEntry<MessageEntry>?) -> Unit) {
        Api.getMessageList(
            LoginManager.patientId().toString(),
            "patient",
            categoryCode
        ) {
            success(it)
        }
    }
}
