/*
 * Treats an Intent without extras, or a null or recycled bitmap, as unusable.
 */
package com.fendaro.ztc.util

import android.content.Intent
import android.graphics.Bitmap

object ImageSourceChecker {
    fun isUnavailable(data: Intent): Boolean = data.extras == null

    fun isUnavailable(bitmap: Bitmap?): Boolean = bitmap == null || bitmap.isRecycled
}
