package com.meltarix.portal.android.mail.emig

import android.content.Context
import okhttp3.OkHttpClient

/**
 * E-Mail made in Germany domains module entry point: keeps what the app gives it at start.
 */
object EmigDomainsModule {

    lateinit var context: Context
        private set

    lateinit var okHttpClient: OkHttpClient
        private set

    @JvmStatic
    fun init(context: Context, okHttpClient: OkHttpClient) {
        // The application context is kept, so a passed activity isn't held for the life of the
        // process.
        this.context = context.applicationContext
        this.okHttpClient = okHttpClient
    }
}
