/*
 * Base activity whose onCreate sets the layout from getLayoutId and then runs initData, initViews,
 * initListeners and initAfterViews in that order. It also hides the soft keyboard when a touch
 * starts outside the focused EditText.
 */
package com.fendaro.ztc.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    open fun initData() {}
    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initListeners()
    open fun initAfterViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        initViews()
        initListeners()
        initAfterViews()
    }

    /**
     * 触摸点是否在获得焦点的EditText之外
     */
    private fun isTouchOutsideEditText(view: View?, ev: MotionEvent): Boolean {
        if (view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width
            // Edges are exclusive: for an EditText at window position (100, 200) sized 300 by 50,
            // a touch is inside only when 100 < x < 400 and 200 < y < 250, so (50, 220) counts as
            // outside.
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }
        return false
    }

    //判断点击的区域是不是在EditText上。如果不是则关闭键盘，
    //反之则保持键盘显示状态
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isTouchOutsideEditText(v, ev)) {
                val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                assert(
                    v != null
                )
                im.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }

        // Events other than ACTION_DOWN go to the window first and fall back to onTouchEvent.
        return window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
    }

}
