/*
 * Robolectric tests of the album flow from the bridge's openAlbum through pick, crop, save and
 * upload. The uploaded file's URL must then be handed to the page's funFromjs. Each test runs a
 * fresh UploadServer on a temporary directory and stops it afterwards. Activity results are fed
 * back by hand, in the order the activity starts its requests.
 */
package com.fendaro.ztc

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.fendaro.ztc.api.ApiClient
import com.fendaro.ztc.server.UploadServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenAlbumTest {
    private val page = "https://www.webapp.example/assets/index.html"
    private val stored = Files.createTempDirectory("uploads").toFile()
    /**
     * Set before the activity is built, so uploads go to this server.
     */
    private val server = UploadServer(stored).also { ApiClient.baseUrl = it.url }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    /**
     * A getter, so each use yields a new 8x8 bitmap in the data extra.
     */
    private val bitmapResult get() = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))

    @After
    fun stopServer() = server.stop()

    private fun openAlbum() = (shadowOf(webView).getJavascriptInterface("AndroidWebView") as MainActivity.JsBridge).openAlbum()

    /**
     * Answers the latest started request with the given result and returns that request's action,
     * so callers can check which step they answered.
     */
    private fun answer(result: Intent?, resultCode: Int = Activity.RESULT_OK): String? {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, result)
        return started.intent.action
    }

    private fun pickAndCrop(crop: Intent) {
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        openAlbum()
        assertEquals(Intent.ACTION_PICK, answer(Intent().setData(Uri.parse("content://media/external/images/media/7"))))
        assertEquals("com.android.camera.action.CROP", answer(crop))
    }

    private fun assertUploaded() {
        val until = System.currentTimeMillis() + 5000
        // The upload completes asynchronously, so this polls for up to five seconds until the page
        // URL changes.
        while (shadowOf(webView).lastLoadedUrl == page && System.currentTimeMillis() < until) Thread.sleep(50)
        assertEquals("javascript:funFromjs('${server.url}files/photo.jpg')", shadowOf(webView).lastLoadedUrl)
        // The server's copy must match the bytes saved to photo.jpg in the cache.
        assertArrayEquals(File(activity.cacheDir, "photo.jpg").readBytes(), File(stored, "photo.jpg").readBytes())
    }

    @Test
    fun croppedPictureIsUploadedAndItsUrlHandedToThePage() {
        pickAndCrop(bitmapResult)
        assertUploaded()
    }

    @Test
    fun refusalMissingBitmapAndServerError() {
        openAlbum()
        // -1 is PERMISSION_DENIED for both permissions, so no pick may start.
        answer(Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(-1, -1)))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        pickAndCrop(Intent())

        // With no data extra in the crop result, this file in the external cache is what must get
        // uploaded.
        File(activity.externalCacheDir, "current_pic.jpg").outputStream().use {
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        pickAndCrop(Intent())
        assertUploaded()

        // The server has no handler under this path, so the upload fails.
        ApiClient.baseUrl = server.url + "missing/"
        // Resets the last loaded URL so that an unchanged page proves nothing new was handed over.
        webView.loadUrl(page)
        pickAndCrop(bitmapResult)
        // A fixed wait, since a failure leaves no URL change to poll for.
        Thread.sleep(1500)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
    }
}
