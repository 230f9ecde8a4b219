/*
 * Stores the application context in the companion's ctx during onCreate so other code can reach
 * it; reading ctx before then throws IllegalStateException.
 */
package com.fendaro.ztc.base

import android.app.Application
import android.content.Context
import kotlin.properties.Delegates

open class BasicKtApplication : Application() {
    companion object ContextHolder {
        var ctx: Context by Delegates.notNull()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        ctx = applicationContext
        initDependencies()
        initLibraries()
    }

    private fun initDependencies() {
    }

    private fun initLibraries() {

    }
}
