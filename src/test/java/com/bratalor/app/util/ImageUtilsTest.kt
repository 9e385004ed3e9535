/*
 * Drives SettingActivity's avatar flow through Robolectric's activity shadows. Tapping userIcon
 * must start ACTION_PICK, and a picked file must lead to a crop intent. The cropped file must then
 * be uploaded, so that the patient's head_img gets a URL, and saving writes that URL to the
 * service. receiveResult hands each result back to the screen as the other app would. A second
 * test cancels the pick instead.
 */
package com.bratalor.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.ui.wode.SettingActivity
import com.bratalor.app.ui.wode.picture
import com.bratalor.app.ui.wode.tap
import com.bratalor.service.StandInService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ImageUtils as SettingActivity uses it for the avatar: pick, crop, upload, save. */
@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    @Test
    fun avatarIsPickedCroppedUploadedAndSaved() {
        val id = signIn().id
        // The picked picture sits on external storage, which this permission covers.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = launch(SettingActivity::class.java)
        screen.findViewById<View>(R.id.userIcon).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // picture writes an 8 by 8 JPEG under external storage, and Uri.fromFile hands it back as
        // a file URI, as a gallery pick would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("DCIM/a.jpg"))))
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop app writes where the intent says.
        picture("DCIM/a.jpg").copyTo(java.io.File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), overwrite = true)
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // await returns the first non-empty head_img, which is the uploaded URL the save must then
        // store.
        val url = await { LoginManager.patient?.head_img?.takeIf { it.isNotEmpty() } }
        tap(screen, "保存")
        // The service keeps the URL in headImg, while the signed-in patient holds it in head_img.
        // Both must end up equal.
        await { StandInService.state.patients[id]!!.headImg.takeIf { it == url } }
    }

    @Test
    fun aCancelledPickStartsNoCropAndKeepsTheAvatar() {
        signIn()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = launch(SettingActivity::class.java)
        screen.findViewById<View>(R.id.userIcon).performClick()
        // A cancelled pick comes back with null data.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Null means the cancel started no crop.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        // The avatar must remain the empty head_img the patient had before the pick.
        assertEquals("", LoginManager.patient!!.head_img)
    }
}
