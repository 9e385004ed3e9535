/*
 * Tests the question form that opens from a doctor page. ask() opens the doctor, taps 单次问答 and
 * returns the QuestionActivity that opens, and fill() enters every field except the images. Doctor
 * 1's question, sent with a picked image, must go to ConfirmConsultActivity and be stored with
 * status 1. Doctor 2's question must pass straight to ConsultSuccessActivity with status 2, and
 * only after an empty description has been refused.
 */
package com.bratalor.app.ui.shouye

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.row
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.wode.ConfirmConsultActivity
import com.bratalor.service.StandInService
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Asking a doctor from the doctor page. */
@RunWith(RobolectricTestRunner::class)
class QuestionTest {


    /** The question form as 单次问答 on [doctorId]'s page opens it. */
    private fun ask(doctorId: Int): QuestionActivity {
        // The consult button is in the head row, so the detail must have loaded and the row must
        // be bound before it is tapped.
        val doctor = launch(DoctorTeamActivity::class.java) { putExtra("doctorId", doctorId) }
        await { doctor.doctorDetailEntry }
        settle(100)
        row(doctor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView, 0)
            .findViewById<View>(R.id.singleConsult).performClick()
        // next() is cast to QuestionActivity, so the tap must have started that screen.
        return next(doctor) as QuestionActivity
    }

    private fun fill(form: Activity, description: String) {
        form.findViewById<EditText>(R.id.patientName).setText("张三")
        // The birth field takes a plain number here.
        form.findViewById<EditText>(R.id.patientBirth).setText("30")
        form.findViewById<View>(R.id.sexFemale).performClick()
        form.findViewById<EditText>(R.id.questionDes).setText(description)
        form.findViewById<EditText>(R.id.questionContent).setText("能否怀孕？")
    }

    @Test
    fun aPaidDoctorsQuestionWithAnImageGoesToPayment() {
        val patient = signIn()
        val form = ask(1)
        // the image slot opens the gallery; the gallery answers with a picture's file Uri
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        row(form.findViewById<PageRecyclerView>(R.id.imagePicker), 0).findViewById<View>(R.id.image).performClick()
        // Captured so that its result can be delivered to the same request.
        val gallery = shadowOf(form).nextStartedActivityForResult
        val picture = File(Environment.getExternalStorageDirectory(), "pick.jpg")
        // Writes a real 40×40 JPEG, so the form has a readable file to show and upload.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // Answers the gallery request with the file's Uri, the way a picked picture comes back.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val images = form.findViewById<PageRecyclerView>(R.id.imagePicker)
        // The picker holding two items shows that the result was taken in.
        await { images.adapter!!.itemCount.takeIf { it == 2 } }

        fill(form, "备孕一年")
        // Empties the queue of started activities, so the next one read is the one the submit
        // starts.
        while (shadowOf(form).nextStartedActivity != null) Unit // the gallery's intent
        form.findViewById<View>(R.id.consultNow).performClick()
        val pay = await { shadowOf(form).nextStartedActivity }
        assertEquals(ConfirmConsultActivity::class.java.name, pay.component!!.className)
        // getValue throws if the questionId extra has no stored question.
        val question = StandInService.state.questions.getValue(pay.getIntExtra("questionId", 0))
        assertEquals(patient.id, question.patientId)
        assertEquals(1, question.status)
        // The stored image URL must point under /files/ on the server. The URL is also the
        // assertion message, so it shows on failure.
        assertTrue(question.imgUrls, question.imgUrls.matches(Regex("http://.*/files/.+")))
    }

    @Test
    fun theFormRefusesAnEmptyDescriptionAndAFreeDoctorsQuestionSucceeds() {
        signIn()
        val form = ask(2)
        fill(form, "")
        form.findViewById<View>(R.id.consultNow).performClick()
        settle()
        // The refusal comes as a toast after settle, and nothing is stored.
        assertEquals("描述字数不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(StandInService.state.questions.isEmpty())

        form.findViewById<EditText>(R.id.questionDes).setText("备孕一年")
        form.findViewById<View>(R.id.consultNow).performClick()
        val success = await { shadowOf(form).nextStartedActivity }
        assertEquals(ConsultSuccessActivity::class.java.name, success.component!!.className)
        // Type 1 on the success page marks a single question.
        assertEquals(1, success.getIntExtra("type", 0))
        // A free doctor's question is stored with status 2, where the paid one above kept status
        // 1.
        assertEquals(2, StandInService.state.questions.getValue(success.getIntExtra("id", 0)).status)
    }
}
