/*
 * Drives the invite screens under Robolectric against StandInService's state, with each test
 * starting from signIn. The first test links a friend through Api.inputInviteCode and then checks
 * the invite page's totals, its friend list, the task rewards and the copy button. The second test
 * submits an empty code, an unknown code and a real code on the code screen. Assertions wait with
 * await because the pages load their data asynchronously.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.entry.request.InviteCodeEntry
import com.bratalor.app.http.Api
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Inviting friends and entering an invite code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class InviteTest {
    @Test
    fun theInvitePageShowsTotalsFriendsAndCopiesTheCode() {
        val me = signIn()
        val friend = StandInService.state.newPatient("13900000002")
        var joined: Boolean? = null
        // The friend enters my code through the API directly, so the invite page has exactly one
        // joined friend to list. The callback's value is captured and then awaited.
        Api.inputInviteCode(InviteCodeEntry(me.code, friend.id), success = { joined = it })
        assertTrue(await { joined })

        // The extras set the figures shown on the page: 20 for the invite reward, 2 for the
        // reading task and 5 for the publishing task. That is why 20个 and the 2 and 5 coin texts
        // are asserted.
        val page = launch(InviteFriendActivity::class.java) { putExtra("invite", 20); putExtra("glance", 2); putExtra("issue", 5) }
        // The friends load as the list is scrolled down to its end.
        val list = page.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        await { find(page.window.decorView, "20个") }
        // Each poll scrolls to the last item so the paging list fetches the friends page. The loop
        // ends once the friend's name appears.
        await { list.scrollToPosition(list.adapter!!.itemCount - 1); find(page.window.decorView, friend.name) }
        // Publishing is task 5 (issue), reading task 4 (glance).
        assertTrue(texts(page).containsAll(listOf("完成后双方都将获得5孕币", "完成后双方都将获得2孕币")))
        // Back at the top, the header with the code and the counts is laid out again before its
        // texts are read.
        list.scrollToPosition(0)
        settle()
        // 1人 counts the single friend joined above.
        assertTrue(texts(page).containsAll(listOf("我的邀请码：${me.code}", "1人", "20个")))
        tap(page, "复制")
        // The copy button must put exactly the code on the system clipboard and then toast.
        assertEquals(me.code, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anInviteCodeMustBeGivenAndKnown() {
        // An empty field submits nothing, an unknown code toasts invalid and keeps the screen, and
        // the inviter's code finishes the screen, adds 10 points and records the inviter.
        val me = signIn()
        val inviter = StandInService.state.newPatient("13900000002")
        val before = StandInService.state.patients[me.id]!!.points
        val screen = launch(InviteCodeActivity::class.java)
        val code = screen.findViewById<EditText>(R.id.inviteCode)

        tap(screen, "提交")
        settle()
        // No toast at all means the empty submit was stopped before any request.
        assertNull(ShadowToast.getTextOfLatestToast())

        code.setText("BR9999")
        tap(screen, "提交")
        assertEquals("邀请码无效", await { ShadowToast.getTextOfLatestToast() })
        assertFalse(screen.isFinishing)

        code.setText(inviter.inviteCode)
        tap(screen, "提交")
        // The invalid toast from the previous attempt stays the latest until the new answer
        // arrives, so the takeIf makes await skip it.
        assertEquals("输入邀请码成功", await { ShadowToast.getTextOfLatestToast().takeIf { it != "邀请码无效" } })
        assertTrue(screen.isFinishing)
        assertEquals(before + 10, StandInService.state.patients[me.id]!!.points)
        assertEquals(inviter.id, StandInService.state.patients[me.id]!!.invitedBy)
    }
}
