/*
 * A Glide BitmapTransformation that centre-crops to the requested size, then rounds the corners.
 * equals, hashCode and the disk cache key all depend on ID and radius, so Glide treats transforms
 * with the same radius as the same one.
 */
package com.jallarix.common.util

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: the image centre-cropped with corners rounded by radius dp.
 */
class GlideRoundTransform(private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Uses the system display density, so radius 8 at density 3.0 gives 24 px; toInt drops any
        // fraction.
        val px = (radius * Resources.getSystem().displayMetrics.density).toInt()
        return TransformationUtils.roundedCorners(pool, cropped, px)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
        // The radius goes in as four bytes, so different radii give different cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = ID.hashCode() * 31 + radius

    private companion object {
        const val ID = "com.jallarix.common.util.GlideRoundTransform"
    }
}
