/*
 * Helpers for the album flow. openAlbum starts an image pick with request code 2. handleUri starts
 * a crop of the picked Uri with request code 3. getBitmap reads the cropped bitmap from the
 * result's data extra, and saveBitmap writes a bitmap as JPEG into the cache directory.
 */
package com.fendaro.ztc.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    fun openAlbum(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, 2)
    }

    fun handleUri(uri: Uri, activity: Activity) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        intent.putExtra("return-data", true)
        // The crop also writes its output to current_pic.jpg in the external cache, as well as
        // returning data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(activity.externalCacheDir, "current_pic.jpg")))
        activity.startActivityForResult(intent, 3)
    }

    fun getBitmap(data: Intent): Bitmap? = data.extras?.getParcelable("data")

    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val file = File(context.cacheDir, "photo.jpg")
        // Quality 100 and a fixed name mean each save overwrites the previous photo.jpg.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.path
    }
}
