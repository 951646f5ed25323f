/*
 * Holds the application context, HTTP client and adapter the module's code reads, once init has
 * run. Reading any property earlier throws UninitializedPropertyAccessException, and a second init
 * replaces all three.
 */
package com.meltarix.portal.android.mail.netid

import android.content.Context
import okhttp3.OkHttpClient

/**
 * netID module entry point: keeps what the app gives it at start.
 */
object NetIdModule {

    lateinit var context: Context
        private set

    lateinit var okHttpClient: OkHttpClient
        private set

    lateinit var netIdModuleAdapter: NetIdModuleAdapter
        private set

    @JvmStatic
    fun init(context: Context, okHttpClient: OkHttpClient, netIdModuleAdapter: NetIdModuleAdapter) {
        this.context = context.applicationContext
        this.okHttpClient = okHttpClient
        this.netIdModuleAdapter = netIdModuleAdapter
    }
}
