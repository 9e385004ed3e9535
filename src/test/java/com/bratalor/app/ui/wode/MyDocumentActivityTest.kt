/*
 * Tests the health-record screen. Picking an image fills the first category's image list, and
 * uploading opens SelectCycleDialog. Choosing a cycle stores a record in StandInService and shows
 * it with a new percentage. The second test taps two category tabs quickly and checks that the
 * documents loaded for the earlier tab stay with it.
 */
package com.bratalor.app.ui.wode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.service.StandInService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Health records, images uploaded into a cycle chosen in SelectCycleDialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyDocumentActivityTest {
    @Test
    fun imagesAreUploadedIntoTheChosenCycleAndListedUnderIt() {
        val id = signIn().id
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = launch(MyDocumentActivity::class.java)
        await { texts(screen).takeIf { "0%" in it } }
        tap(screen, "上传")
        // Uploading with no image chosen only toasts.
        assertEquals("请选择需要上传的图片", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.image).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("DCIM/c.jpg"))))
        // The list grows from one entry to two once the picture is added.
        await { screen.listCategory[0].imageList.takeIf { it.size == 2 } }
        tap(screen, "上传")
        val dialog = await { screen.supportFragmentManager.findFragmentByTag("SelectCycleDialog") as SelectCycleDialog? }
        val cycles = dialog.view!!
        // Finds a TextView with exactly this text anywhere under the dialog's view and clicks it.
        // The !! throws if none is found.
        fun click(text: String) {
            fun find(v: View): View? = if (v is android.widget.TextView && v.text == text) v
                else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(cycles)!!.performClick()
        }
        click("第二周期"); click("确定")
        val record = await { StandInService.state.records.firstOrNull { it.patientId == id } }
        // Choosing 第二周期 puts the record in cycle 32 under category shengzhizhongxin.
        assertEquals(32 to "shengzhizhongxin", record.cycleId to record.categoryCode)
        await { texts(screen).takeIf { "33%" in it && "第二周期" in it } }
        // After the upload, the image list is back to its single null entry.
        assertEquals(listOf(null), screen.listCategory[0].imageList)
        tap(screen, "妇科")
        await { texts(screen).takeIf { "妇科档案" in it } }
        // Under 妇科, the new record's cycle is not listed.
        assertTrue("第二周期" !in texts(screen))
    }

    @Test
    fun aCategoryTappedPastKeepsTheDocumentsAskedForIt() {
        val id = signIn().id
        // A fuke record exists before launch, so that category has a document to load.
        StandInService.state.records.add(com.bratalor.service.Record(77, id, "fuke", 0, "", "2024-04-01 08:00:00"))
        val screen = launch(MyDocumentActivity::class.java)
        await { texts(screen).takeIf { "0%" in it } }
        // The first three tabs of the category list, each as its bound category view.
        val tabs = (0 until 3).map { JobTesting.row(screen.findViewById(R.id.articleCategory), it).findViewById<View>(R.id.category) }
        tabs[1].performClick()
        // Tab 2 is tapped before tab 1's documents arrive. The answer for tab 1 must still land in
        // listCategory[1].
        tabs[2].performClick()
        await { screen.listCategory[1].listDocument.takeIf { it.isNotEmpty() } }
        tap(screen, "妇科")
        // The fuke record's time is shown once 妇科 is chosen.
        assertTrue("2024-04-01 08:00:00" in texts(screen))
    }
}
