/*
 * Static helpers that start camera, gallery and crop activities for a result and then read what
 * comes back. The caller receives each result in onActivityResult under the request code it
 * passed. It then reads the returned or output Uri with getBitmapFromUri or getPath. No state is
 * kept between calls.
 */
package com.jallarix.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Camera, gallery and crop intents, and reading the picked image. Java, so getBitmapFromUri hands
 * the caller a platform type (null when the image cannot be read).
 */
public class PhotoUtils {

    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grant flags give the camera app read and write access to imageUri when it is a
        // content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops orgUri to an aspectX:aspectY image of width x height written to desUri. */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // With return-data false, the cropper writes its result to desUri instead of putting a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Bitmap getBitmapFromUri(Uri uri, Activity activity) {
        try {
            return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path of a picked image ("" when the provider names none). */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) return "";
        // A file Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(activity, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id has the form type:number; image:42 gives 42, which is then
            // looked up by _ID in the external images table.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return dataColumn(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        // Any other content Uri is queried directly for its DATA column.
        return dataColumn(activity, uri, null, null);
    }

    private static String dataColumn(Activity activity, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A null cursor, no rows, a null path or any
        // exception all fall through to the empty string.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) return path;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
