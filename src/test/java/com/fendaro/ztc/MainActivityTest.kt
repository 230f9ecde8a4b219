/*
 * Robolectric tests of MainActivity through its WebView: launch setup, back-key navigation, and
 * two calls made through the JavaScript interface registered as AndroidWebView. Each test builds a
 * fresh activity with setup(), which drives it to the resumed state, and reaches the bridge
 * through the shadow's registry of JavaScript interfaces.
 */
package com.fendaro.ztc

import android.content.Intent
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebView
import com.fendaro.ztc.base.BasicKtApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val page = "https://www.webapp.example/assets/index.html"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    /**
     * Throws ClassCastException if the interface under that name is not a JsBridge.
     */
    private val bridge = shadowOf(webView).getJavascriptInterface("AndroidWebView") as MainActivity.JsBridge

    @Test
    fun launchLoadsThePageWithTheBridge() {
        assertSame(activity.application as BasicKtApplication, BasicKtApplication.ctx)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
    }

    @Test
    fun backKeyGoesBackInThePageThenCloses() {
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Two history entries let the first back press go back to the page instead of closing.
        shadowOf(webView).pushEntryToHistory(page)
        shadowOf(webView).pushEntryToHistory("http://www.webapp.example/assets/next.html")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(page, webView.url)
        // A key other than back must leave the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse(activity.isFinishing)
        // With one entry left, back is not consumed and the activity finishes.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun callPhoneOpensTheDialer() {
        bridge.callPhone("10086")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:10086", intent.dataString)
    }

    @Test
    fun exitAppFirstAsksForASecondPress() {
        // Only the first press is checked, and its toast must carry the expected text.
        bridge.exitApp()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }
}
