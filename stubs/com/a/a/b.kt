// Stand-in for the outside permission-request library that MainActivity calls as com.a.a.b: asks the system for
// the missing permissions through a headless Fragment and calls back whether all of them are granted.
package com.a.a

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager

class b(private val activity: Activity) {
    private var permissions: Array<out String> = emptyArray()

    fun b(vararg permissions: String): b {
        this.permissions = permissions
        return this
    }

    fun a(callback: (Boolean) -> Unit) {
        val missing = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return callback(true)
        val fragment = RequestFragment()
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 1)
    }

    class RequestFragment : Fragment() {
        var callback: ((Boolean) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            fragmentManager.beginTransaction().remove(this).commit()
            callback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }
}
