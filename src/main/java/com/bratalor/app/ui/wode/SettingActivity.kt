/*
 * Edits the logged-in patient's profile. onCreate fills the name, birth date, address, avatar and
 * sex from LoginManager.patient. updatePatient copies the form back into that same object and
 * sends it to Api.modifyPatient. Saving is triggered by the Save text, the toolbar back arrow and
 * the system back key, and only the Save path waits for success before finishing. A picked avatar
 * comes back through onActivityResult and is uploaded, and its URL is stored on the patient so the
 * next save includes it.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.request.ModifyPatientBody
import com.bratalor.app.http.Api
import com.bratalor.app.util.ImageUtils
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.CacheUtil
import com.jallarix.common.widget.pickerview.popwindow.DatePickerPopWin
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : PatientBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<TextView>(R.id.toolbarTitle).text = "设置中心"
        findViewById<TextView>(R.id.toolbarSubtitle).text = "保存"
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener {
            LoginManager.patient?.run {
                // Finishes only when the server reports success. On failure the screen stays open
                // with the edits kept.
                updatePatient(this) {
                    ToastUtil.showToast(this@SettingActivity, "保存成功")
                    finish()
                }
            }
        }

        // With no logged-in patient, the fields stay empty, the back arrow gets no listener, and
        // Save does nothing.
        LoginManager.patient?.run {

            findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                // Sends the update without waiting and finishes at once, so the result callback
                // may arrive after the screen has closed.
                updatePatient(this)
                finish()
            }
            findViewById<LinearLayout>(R.id.userIcon).setOnClickListener {
                ImageUtils.autoObtainStoragePermission(this@SettingActivity)
            }
            findViewById<EditText>(R.id.userName).setText(name)
            findViewById<TextView>(R.id.userAge).text = birth
            findViewById<TextView>(R.id.userAge).setOnClickListener {
                DatePickerPopWin.Builder(
                    this@SettingActivity,
                    object : DatePickerPopWin.OnDatePickedListener {
                        override fun onDatePickCompleted(
                            year: Int,
                            month: Int,
                            day: Int,
                            dateDesc: String
                        ) {
                            // Only the displayed text changes here. updatePatient later reads this
                            // text back as birth, so the stored value is exactly dateDesc.
                            findViewById<TextView>(R.id.userAge).text = dateDesc
                        }
                    }).build().showPopWin(this@SettingActivity)
            }
            findViewById<EditText>(R.id.userAddress).setText(address)
            Glide.with(this@SettingActivity).load(head_img).into(findViewById<ImageView>(R.id.userIconImage))
            // Sex codes map as follows: 1 checks item1 and 2 checks item2. Any other value leaves
            // the group unchecked, and updatePatient then writes it back as 0.
            when (sex) {
                1 -> findViewById<RadioGroup>(R.id.userSex).check(R.id.item1)
                2 -> findViewById<RadioGroup>(R.id.userSex).check(R.id.item2)
                else -> findViewById<RadioGroup>(R.id.userSex).clearCheck()
            }
        }

        findViewById<TextView>(R.id.clearCache).setOnClickListener {
            CacheUtil.clearAllCache(this)
            ToastUtil.showToast(this, "缓存已清理")
        }
        findViewById<TextView>(R.id.loginOut).setOnClickListener {
            LoginManager.logout(this)
        }

    }

    /**
     * Changes the passed patient in place before the request, so the local object keeps the edits
     * even if the server call fails. On success it runs complete first, then refreshes patient
     * info through LoginManager and posts MSG_UPDATE_PATIENT on the default EventBus.
     */
    fun updatePatient(patient: PatientDetailEntry, complete: (() -> Unit)? = null) {
        patient.run {
            name = findViewById<EditText>(R.id.userName).text.toString()
            birth = findViewById<TextView>(R.id.userAge).text.toString()
            sex = when (findViewById<RadioGroup>(R.id.userSex).checkedRadioButtonId) {
                R.id.item1 -> 1
                R.id.item2 -> 2
                else -> 0
            }
            address = findViewById<EditText>(R.id.userAddress).text.toString()
            // head_img is not read from the form. It holds whatever URL onActivityResult last
            // stored, or else the value loaded at start.
            Api.modifyPatient(
                ModifyPatientBody(
                    address,
                    birth,
                    head_img,
                    name,
                    id,
                    sex
                )
            ) {
                if (it) {
                    complete?.invoke()
                    LoginManager.updatePatientInfo {
                        EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT))
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Starts the save without waiting for it, then lets the default back handling close the
        // screen.
        LoginManager.patient?.run { updatePatient(this) }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes permission results to ImageUtils so it can continue the storage-permission
        // request started by the avatar click.
        ImageUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With cropping on, the helper returns the picked image as a bitmap and a file. The
        // preview and head_img change only if the upload returns at least one item, and the first
        // item's url is used.
        ImageUtils.setCrop(true)
            .onActivityResult(this, requestCode, resultCode, data) { bitmap, file ->
                Api.uploadImage(file) {
                    if (it != null && it.isNotEmpty()) {
                        findViewById<ImageView>(R.id.userIconImage).setImageBitmap(bitmap)
                        LoginManager.patient?.head_img = it[0].url
                    }
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
