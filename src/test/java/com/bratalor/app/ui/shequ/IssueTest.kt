/*
 * Robolectric test of publishing a post from IssueActivity for circle 1. It checks that an empty
 * title is refused, then fills the title and the first text box. An image is picked through a
 * gallery result, which the screen uploads into StandInService.state.files before the post is
 * sent. The stored post must carry the title, circle 1, the patient, r_status 1, and one text
 * entry followed by one image entry. Finally, the circle's page must not show it yet.
 */
package com.bratalor.app.ui.shequ

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.service.StandInService
import com.jallarix.common.widget.PageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Publishing a post with text and an uploaded image; it waits for review. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")  // a tall screen shows whole lists
class IssueTest {
    @Test
    fun emptyTitleIsRefusedAndAPostWithTextAndImageIsStoredForReview() {
        val patient = signIn()
        val posts = StandInService.state.posts
        // The post count before publishing; sending must add exactly one.
        val before = posts.size
        val issue = launch(IssueActivity::class.java) { putExtra("circleId", 1) }
        // On this screen toolbarSubtitle is the send action.
        val send = issue.findViewById<View>(R.id.toolbarSubtitle)
        send.performClick()
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast())

        issue.findViewById<EditText>(R.id.issueTitle).setText("第一次发帖")
        // The text box is a row of the content list, so it is looked up inside pageRecyclerView.
        val text = issue.findViewById<PageRecyclerView>(R.id.pageRecyclerView).findViewById<EditText>(R.id.issueText)
        text.requestFocus()
        text.setText("今天复查，一切正常。")

        // An image picked from the gallery is uploaded and put before the trailing text box.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val picked = File(Environment.getExternalStorageDirectory(), "picked.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(picked).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val files = StandInService.state.files.size
        issue.findViewById<View>(R.id.addImage).performClick()
        // The click must start an ACTION_PICK for a result; receiveResult returns the file's Uri
        // as the chosen item.
        val pick = shadowOf(issue).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(issue).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload has finished once the file store holds more entries than before.
        await { StandInService.state.files.takeIf { it.size > files } }
        // Lets the screen insert the image row after the upload's answer.
        settle()
        // Typed on in the first box, which now holds the text alone: it stays one entry.
        val first = issue.findViewById<PageRecyclerView>(R.id.pageRecyclerView).findViewById<EditText>(R.id.issueText)
        first.requestFocus()
        // Setting the same text after the list changed must still produce a single text entry, as
        // the size of 2 below requires.
        first.setText("今天复查，一切正常。")

        send.performClick()
        // Sending is asynchronous, so the success toast is awaited before the screen's state is
        // checked.
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "发布成功,待审核" } }
        assertTrue(issue.isFinishing)
        val stored = posts.last()
        assertEquals(before + 1, posts.size)
        // r_status 1 is the value the post is stored with while it waits for review.
        assertEquals(listOf("第一次发帖", 1, patient.id, 1), listOf(stored.title, stored.category_id, stored.patient_id, stored.r_status))
        assertEquals("今天复查，一切正常。", stored.content[0].content)
        assertEquals(2, stored.content.size)  // the text once, the image after it
        // The part of the image URL after /files/ must be in the file store, tying the entry to
        // the uploaded file.
        assertTrue(stored.content[1].img_urls!!.substringAfterLast("/files/") in StandInService.state.files)

        // Under review: not in the circle's posts yet.
        val page = launch(CircleDetailActivity::class.java) { putExtra("circleId", 1); putExtra("isJoined", true) }
        // The seeded post appearing shows the circle's posts have loaded, so the absence of the
        // new title checked below is meaningful.
        await { com.bratalor.service.Host.texts(page).takeIf { "备孕第三个月打卡" in it } }
        assertTrue("第一次发帖" !in com.bratalor.service.Host.texts(page))
    }
}
