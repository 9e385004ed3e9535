/*
 * Collects a patient's name, age, sex, description, question and optional uploaded images, checks
 * them, and submits them through Api.addQuestion for the doctor named in the launching intent.
 * onCreate reads the intent extras, wires the submit handler and binds imagePicker to imageList.
 * Tapping the add slot asks ImageUtils for storage permission, and the permission and activity
 * results are routed back through ImageUtils. Each picked bitmap is uploaded before it is inserted
 * into imageList, and the submit response status decides which screen opens next.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.QuestionBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.wode.ConfirmConsultActivity
import com.bratalor.app.util.ImageUtils
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.ui.ShowImageDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_question.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionActivity : PatientBaseActivity() {
    /**
     * doctorId and type come from the intent, default to 0 when the extra is absent, and are
     * passed unchanged into QuestionBody.
     */
    private var doctorId = 0
    private var type = 0
    // the trailing null entry is the "add image" slot
    private val imageList = mutableListOf<Image?>(null)

    private var doctorName = ""
    private var price = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // doctorName becomes the toolbar title.
        doctorName = intent.getStringExtra("doctorName")
        price = intent.getStringExtra("price")
        doctorId = intent.getIntExtra("doctorId", 0)
        type = intent.getIntExtra("type", 0)

        toolbarTitle.text = doctorName
        toolbarSubtitle.text = ""

        toolbarBack.setOnClickListener {
            finish()
        }

        // Checks run in order; the first failure shows a toast and returns, so the request is sent
        // only when every field passes.
        consultNow.setOnClickListener {
            if (patientName.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "姓名不能为空")
                return@setOnClickListener
            }

            if (patientBirth.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "年龄不能为空")
                return@setOnClickListener
            }

            // Age is a whole number of years and must lie in 0..150, so 150 passes and 151 is
            // rejected.
            val age = patientBirth.text.toString().toInt()
            if (age > 150 || age < 0) {
                ToastUtil.showToast(this, "年龄不在合理范围内")
                return@setOnClickListener
            }

            if (patientSex.checkedRadioButtonId != R.id.sexMale
                    && patientSex.checkedRadioButtonId != R.id.sexFemale) {
                ToastUtil.showToast(this, "未选择性别")
                return@setOnClickListener
            }

            if (questionDes.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "描述字数不能为空")
                return@setOnClickListener
            }

            // The description is capped at 5000 characters, while the question is capped at 200.
            if (questionDes.text.toString().length > 5000) {
                ToastUtil.showToast(this, "描述字数过长")
                return@setOnClickListener
            }

            if (questionContent.text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "问题字数不能为空")
                return@setOnClickListener
            }

            if (questionContent.text.toString().length > 200) {
                ToastUtil.showToast(this, "问题字数过长")
                return@setOnClickListener
            }

            // Maps the checked radio button to the sex code sent to the server: 1 for male, 2 for
            // female. The value 0 cannot reach the request because the earlier sex check has
            // already returned.
            val sex = when (patientSex.checkedRadioButtonId) {
                R.id.sexMale -> 1
                R.id.sexFemale -> 2
                else -> 0
            }

            if (patientName.text.isNotEmpty()
                && age <= 150 && age >= 0 &&
                sex != 0
                && questionContent.text.isNotEmpty()
                && questionDes.text.isNotEmpty()) {

                // images stays null when only the add slot is present. Otherwise the let skips the
                // null slot and the urls are joined: urls a and b build ";a;b", and substring(1)
                // drops the leading separator to give "a;b".
                var images: String? = null
                if (imageList.size > 1) {
                    images = ""
                    imageList.forEach {
                        it?.let{
                            images += ";" + it.url
                        }
                    }
                    images = images.substring(1)
                }

                Api.addQuestion(QuestionBody(
                        questionDes.text.toString(),
                        doctorId,
                        age,
                        LoginManager.patientId(),
                        patientName.text.toString(),
                        sex,
                        questionContent.text.toString(),
                        type,
                        images
                ), {
                    // A null response, or a status other than 1 or 2, leaves the user on this
                    // screen. Status 1 opens ConfirmConsultActivity with the new question id, and
                    // status 2 opens ConsultSuccessActivity with that id and type 1.
                    if (it != null) {
                        when (it.status) {
                            1 -> {
                                startActivity(Intent(this, ConfirmConsultActivity::class.java).apply {
                                    putExtra("questionId", it.id)
                                })
                            }
                            2 -> {
                                startActivity(Intent(this, ConsultSuccessActivity::class.java).apply {
                                    putExtra("id", it.id)
                                    putExtra("type", 1)
                                })
                            }
                        }
                    }
                }, {
                    // Only CustomException failures show their message; other errors produce no
                    // feedback.
                    if (it is CustomException) {
                        ToastUtil.showToast(this, it.msg)
                    }
                })
            }
        }

        // Each row is drawn from imageList. The null entry shows the placeholder with the add icon
        // and starts the permission request. An Image entry shows its bitmap, opens the url full
        // size in ShowImageDialog, and can be deleted.
        imagePicker.addItem(1, R.layout.item_image, imageList) { v, i ->
            val image = imageList[i]
            if (image == null) {
                v.findViewById<ImageView>(R.id.imageAdd).visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.imageDelete).visibility = View.GONE
                v.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_placeholder_blue)

                v.findViewById<ImageView>(R.id.image).setOnClickListener {
                    ImageUtils.autoObtainStoragePermission(this)
                }
            } else {
                v.findViewById<ImageView>(R.id.imageAdd).visibility = View.GONE
                v.findViewById<ImageView>(R.id.imageDelete).visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.image).setImageBitmap(image.bitmap)

                v.findViewById<ImageView>(R.id.image).setOnClickListener {
                    val dialog = ShowImageDialog()
                    val bundle = Bundle()
                    bundle.putString("url", image.url)
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, "ShowImageDialog")
                }

                v.findViewById<ImageView>(R.id.imageDelete).setOnClickListener {
                    // The removed entry's bitmap is freed with recycle, so it must not be drawn
                    // again. The picker is then told that one item left at index i.
                    imageList.removeAt(i)?.bitmap?.recycle()
                    imagePicker.notifyItemRangeRemoved(0, i, 1)
                }
            }
        }

        imagePicker.initPage(1, 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Hands the permission result to ImageUtils, the same helper the add slot calls to request
        // storage permission.
        ImageUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The callback receives the picked bitmap and its file. The file is uploaded, and if the
        // server returns at least one entry, the first url is paired with the bitmap.
        ImageUtils.onActivityResult(this, requestCode, resultCode, data) { bitmap: Bitmap, file: File ->
            Api.uploadImage(file) {
                if (!it.isNullOrEmpty()) {
                    // Inserting at size - 1 keeps the null add slot last. After the add, the new
                    // item sits at size - 2: [null] becomes [img, null], and index 0 is reported
                    // to the picker.
                    imageList.add(imageList.size - 1, Image(it[0].url, bitmap))
                    imagePicker.notifyItemRangeInserted(0, imageList.size - 2, 1)
                }
            }
        }
    }

    /**
     * Pairs the uploaded url with the local bitmap. The url is sent with the question and shown in
     * the preview dialog, while the bitmap is what the row displays.
     */
    data class Image(var url: String, val bitmap: Bitmap)
}
