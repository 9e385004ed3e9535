/*
 * Takes a photo or picks a gallery image for an Activity, can crop it, and hands the resulting
 * Bitmap and its File to a callback. autoObtainCameraPermission or autoObtainStoragePermission
 * either launches the camera or gallery at once or asks for permissions first. The host Activity
 * has to pass its onRequestPermissionsResult and onActivityResult calls on to this object, which
 * uses the request codes to carry on with the flow. imageUri is set before the camera starts and
 * read when it returns, and cropImageUri is set before a crop and read when the crop returns.
 * setCrop and setOutXY must be called before a pick starts, and since this is a single object,
 * only one pick can be in progress at a time.
 */
package com.bratalor.app.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider

import com.vise.log.ViseLog
import com.jallarix.common.util.PhotoUtils

import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    /**
     * Authority given to FileProvider.getUriForFile; if it does not match a provider the app
     * declares, that call throws IllegalArgumentException.
     */
    private val authoritie = "com.bratalor.app.fileprovider"
    /**
     * One fixed file in the external storage root: the camera writes here and gallery picks are
     * re-encoded here, so each pick overwrites the one before.
     */
    private val fileUri = File(Environment.getExternalStorageDirectory().path + "/photo.jpg")
    /**
     * Crop output target, overwritten by every crop.
     */
    private val fileCropUri = File(Environment.getExternalStorageDirectory().path + "/crop_photo.jpg")
    /**
     * Held only in memory, between launching the camera and handling the CODE_CAMERA_REQUEST
     * result.
     */
    private var imageUri: Uri? = null
    private var cropImageUri: Uri? = null
    /**图片的默认宽高*/
    private var output_X = 480
    /**
     * Each value is used as both the crop aspect and the crop output size, so 480x480 gives a
     * square 480 by 480 result.
     */
    private var output_Y = 480
    /**CODE_REQUEST结果返回码*/
    private val CODE_GALLERY_REQUEST = 0xa0
    private val CODE_CAMERA_REQUEST = 0xa1
    private val CODE_RESULT_REQUEST = 0xa2
    /**相机权限请求码*/
    private val CAMERA_PERMISSIONS_REQUEST_CODE = 0x03
    /**存储权限申请请求*/
    private val STORAGE_PERMISSIONS_REQUEST_CODE = 0x04
    /**
     * Set by setCrop for the next pick only; onActivityResult clears it once that pick returns.
     */
    private var isCrop = false

    /**
     * If CAMERA or READ_EXTERNAL_STORAGE is missing, asks for both under
     * CAMERA_PERMISSIONS_REQUEST_CODE and lets onRequestPermissionsResult continue; otherwise
     * launches the camera straight away.
     */
    fun autoObtainCameraPermission(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale case is only logged, and the request is made either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA)) {
                ViseLog.d("您已经拒绝过一次")
            }
            //在这里请求权限
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), CAMERA_PERMISSIONS_REQUEST_CODE)
        } else {
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri)
                //通过FileProvider创建一个content类型的Uri，适配API24+
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(activity, authoritie, fileUri)
                }
                PhotoUtils.takePicture(activity, imageUri, CODE_CAMERA_REQUEST)
            } else {
                ViseLog.d("设备没有SD卡！")
            }
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            CAMERA_PERMISSIONS_REQUEST_CODE//调用相机拍照
            -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSdcard()) {
                    imageUri = Uri.fromFile(fileUri)
                    //通过FileProvider创建一个content类型的Uri，适配API24+
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(activity, authoritie, fileUri)
                    }
                    PhotoUtils.takePicture(activity, imageUri, CODE_CAMERA_REQUEST)
                } else {
                    ViseLog.d("设备没有SD卡！")
                }
            } else {
                ViseLog.d("请允许打开相机！！")
            }
            STORAGE_PERMISSIONS_REQUEST_CODE//调用系统相册申请Sdcard权限回调
            -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtils.openPic(activity, CODE_GALLERY_REQUEST)
            } else {
                ViseLog.d("请允许打操作SDCard！！")
            }
            else -> {
            }
        }
    }

    /**
     * Returns this so calls can be chained with setCrop; unlike isCrop, the size stays in effect
     * for later picks.
     */
    fun setOutXY(x: Int, y: Int): ImageUtils {
        output_X = x
        output_Y = y
        return this
    }

    fun setCrop(isCrop: Boolean): ImageUtils {
        this.isCrop = isCrop
        return this
    }

    /**
     * If callback is null, non-crop results are dropped, but a requested crop is still launched.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?,
                         callback: ((bitmap: Bitmap, file: File) -> Unit)? = null) {
        // Keeps the flag before it is cleared, so this result still follows the choice made for
        // its pick.
        val crop = isCrop
        // Clears the flag only for this object's codes and even when the result was cancelled; for
        // example, 0xa1 (161) lies in 160..162 and clears it, while an unrelated code leaves a
        // pending crop alone.
        if (requestCode in CODE_GALLERY_REQUEST..CODE_RESULT_REQUEST) isCrop = false
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CODE_GALLERY_REQUEST//访问相册完成回调
                -> {
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri)
                        // Turns the gallery's Uri into a file path and then back into a Uri;
                        // data!! throws if the result Intent is null.
                        var newUri = Uri.parse(PhotoUtils.getPath(activity, data!!.data))
                        if (Build.VERSION.SDK_INT >= 24) {
                            newUri = FileProvider.getUriForFile(activity, authoritie, File(newUri.path))
                        }
                        if (crop) {
                            PhotoUtils.cropImageUri(activity, newUri, cropImageUri, output_X, output_Y, output_X, output_Y, CODE_RESULT_REQUEST)
                        } else if (callback != null) {
                            val bitmap = PhotoUtils.getBitmapFromUri(newUri, activity)
                            if (bitmap != null) {
                                // Re-encodes the image as JPEG at quality 60 into fileUri so the
                                // callback gets a file copy; use closes the stream.
                                FileOutputStream(fileUri).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
                                callback(bitmap, fileUri)
                            }
                        }
                    } else {
                        ViseLog.d("设备没有SD卡！")
                    }
                }
                CODE_CAMERA_REQUEST//拍照完成回调
                -> {
                    // There is no storage check here, because the camera only received fileUri
                    // after hasSdcard passed.
                    cropImageUri = Uri.fromFile(fileCropUri)
                    if (crop) {
                        PhotoUtils.cropImageUri(activity, imageUri, cropImageUri, output_X, output_Y, output_X, output_Y, CODE_RESULT_REQUEST)
                    } else if (callback != null) {
                        val bitmap = PhotoUtils.getBitmapFromUri(imageUri, activity)
                        // The camera wrote straight to fileUri, so that file is passed on without
                        // re-encoding.
                        if (bitmap != null) callback(bitmap, fileUri)
                    }
                }
                CODE_RESULT_REQUEST//裁剪完成回调
                -> if (callback != null) {
                    val bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, activity)
                    // Hands over the cropped file that the crop intent wrote.
                    if (bitmap != null) callback(bitmap, fileCropUri)
                }
            }
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private fun hasSdcard(): Boolean {
        val state = Environment.getExternalStorageState()
        // Storage mounted read-only gives a different state and counts as missing.
        return state == Environment.MEDIA_MOUNTED
    }

    /**
     * Asks only for READ_EXTERNAL_STORAGE; the grant result comes back through the
     * STORAGE_PERMISSIONS_REQUEST_CODE branch.
     */
    fun autoObtainStoragePermission(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSIONS_REQUEST_CODE)
        } else {
            PhotoUtils.openPic(activity, CODE_GALLERY_REQUEST)
        }
    }

}
