/*
 * Hosts a WebView that shows a remote page and lets that page call native code through the
 * AndroidWebView bridge to dial a number, exit the app, or pick a photo. Picking runs
 * requestStoragePermission, then ImageUtils.openAlbum, and the results come back through
 * onActivityResult. For request code 3, the result becomes a bitmap that is saved with
 * ImageUtils.saveBitmap and uploaded. A successful upload answers the page by running its
 * funFromjs function with the returned data.
 */
package com.fendaro.ztc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fendaro.ztc.model.UploadResponse
import com.fendaro.ztc.api.ApiClient
import com.fendaro.ztc.util.ImageSourceChecker
import com.fendaro.ztc.util.ImageUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    private var webView: WebView? = null
    /**
     * Holds the bitmap decoded for the latest request code 3 result and is overwritten each time.
     */
    private var photoBitmap: Bitmap? = null
    /**
     * Time in milliseconds of the last exitApp call that showed the toast; starting at 0 means the
     * first call always shows it.
     */
    private var lastBackPressTime: Long = 0

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        //不使用webview自带的浏览器
        webView!!.webViewClient = WebViewClient()
        webView!!.settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Caps the app cache at 1024 * 1024 * 8 = 8,388,608 bytes.
        webView!!.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        webView!!.settings.allowFileAccess = true
        webView!!.settings.setAppCacheEnabled(true)
        //加载网页时，垂直滚动轴不出现
        webView?.isVerticalScrollBarEnabled = false
        //加载网页时，水平滚动轴不出现
        webView?.isHorizontalScrollBarEnabled = false
        //设置当前的Activity可以使用js脚本
        webView!!.settings.javaScriptEnabled = true
        //启用DOM storage
        webView!!.settings.domStorageEnabled = true
        webView!!.loadUrl("https://www.webapp.example/assets/index.html")
        // Exposes a JsBridge instance to page script as window.AndroidWebView; only its
        // @JavascriptInterface methods can be called.
        webView!!.addJavascriptInterface(JsBridge(), "AndroidWebView")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through WebView history first and closes the activity only when no
            // history is left; any other key returns false.
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
            finish()
        }
        return false
    }

    inner class JsBridge {
        @JavascriptInterface
        fun callPhone(phoneNum: String) {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number is appended to a tel: URI as given; ACTION_DIAL opens the dialer with it
            // filled in instead of placing the call.
            intent.data = Uri.parse("tel:$phoneNum")
            startActivity(intent)
        }

        @JavascriptInterface
        fun exitApp() {
            val currentTime = System.currentTimeMillis()
            // For example, a call at 10,000 ms shows the toast and records 10,000; a call at
            // 11,500 ms ends the process, while one at 12,500 ms shows the toast again.
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this@MainActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = currentTime
            } else {
                System.exit(0)
            }
        }

        @JavascriptInterface
        fun openAlbum() {
            requestStoragePermission()
        }
    }

    private fun uploadImage(file: File) {
        //上传文件
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        ApiClient.getService().upload(body).enqueue(object : Callback<UploadResponse> {
            override fun onFailure(call: Call<UploadResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<UploadResponse>, response: Response<UploadResponse>) {
                if (response.isSuccessful) {
                    // Only an HTTP success whose body code equals 100 reaches the page, where the
                    // data is passed between single quotes to funFromjs.
                    if (response.body()!!.code == 100) {
                        if (webView != null) {
                            webView!!.loadUrl("javascript:funFromjs('" + response.body()!!.data + "')")
                        }
                    }
                }
            }
        })
    }

    /**
     * 申请权限获取图片
     */
    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // Asks for both storage permissions and opens the album only when the callback reports
        // granted as true; a refusal does nothing.
        com.a.a.b(this)
            .b(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            .a { granted ->
                if (granted) {
                    //选择相册
                    ImageUtils.openAlbum(this)
                }
            }
    }

    /**
     * 选择相册后读取图片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> {
                if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Code 2 is handled only for RESULT_OK on API 19 and above, and the returned
                    // Uri goes to ImageUtils.handleUri.
                    ImageUtils.handleUri(data!!.data!!, this)
                }
            }
            3 -> {
                if (data != null) {
                    // When the checker reports the intent or its bitmap as unavailable, the bitmap
                    // is decoded from current_pic.jpg in the external cache directory; if that
                    // file can't be opened, photoBitmap becomes null.
                    if (ImageSourceChecker.isUnavailable(data) || ImageSourceChecker.isUnavailable(ImageUtils.getBitmap(data))) {
                        var fis: FileInputStream? = null
                        try {
                            fis = FileInputStream(externalCacheDir.toString() + "/current_pic.jpg")
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        photoBitmap = fis?.use { BitmapFactory.decodeStream(it) }
                    } else {
                        photoBitmap = ImageUtils.getBitmap(data)
                    }
                    // A null bitmap ends handling here, so nothing is saved or uploaded.
                    val imgPath = ImageUtils.saveBitmap(this, photoBitmap ?: return)
                    val file = File(imgPath) //图片文件路径
                    //上传文件
                    if (file.exists()) {
                        uploadImage(file)
                    }
                }
            }
        }
    }

}
