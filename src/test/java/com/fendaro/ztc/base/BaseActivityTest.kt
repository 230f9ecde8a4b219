/*
 * Robolectric test of BaseActivity's setup sequence, using a subclass that records each init hook
 * as it runs. The test checks that the layout from getLayoutId is in place, that the hooks run in
 * a fixed order, and that a touch outside the focused EditText hides the soft keyboard while one
 * inside keeps it.
 */
package com.fendaro.ztc.base

import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.fendaro.ztc.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class FormActivity : BaseActivity() {
        val calls = mutableListOf<String>()
        val edit by lazy { EditText(this) }
        override fun getLayoutId() = R.layout.activity_main
        override fun initData() { calls += "initData" }
        /**
         * Adds the EditText as a 100 by 100 view so a touch can land inside or outside it.
         */
        override fun initViews() { calls += "initViews"; addContentView(edit, android.view.ViewGroup.LayoutParams(100, 100)) }
        override fun initListeners() { calls += "initListeners" }
        override fun initAfterViews() { calls += "initAfterViews" }
    }

    @Test
    fun setsTheLayoutThenInitialisesInOrderAndHidesTheKeyboardOnATouchOutside() {
        val activity = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.webView))
        assertEquals(listOf("initData", "initViews", "initListeners", "initAfterViews"), activity.calls)

        val keyboard = activity.getSystemService(InputMethodManager::class.java)!!
        // Robolectric does not focus the field by itself, so focus is set through the shadow.
        shadowOf(activity).setCurrentFocus(activity.edit)
        keyboard.showSoftInput(activity.edit, 0)
        val at = IntArray(2).also { activity.edit.getLocationInWindow(it) }
        // 50 pixels right and down of the field's corner is inside it, so the keyboard must stay
        // shown.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50f, at[1] + 50f, 0))
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        // 150 pixels down lies below the 100-pixel field, so this touch must hide the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50f, at[1] + 150f, 0))
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }
}
