/*
 * A process-wide holder that the app fills through init with a Context and three adapters, which
 * the mail list code then reads from these properties.
 */
package com.meltarix.portal.mail.maillist

import android.content.Context

/**
 * Mail list module entry point: keeps what the app gives it at start.
 */
object MailListModule {

    /**
     * Reading any of these before init throws UninitializedPropertyAccessException; only init can
     * set them.
     */
    lateinit var context: Context
        private set

    lateinit var mailListModuleAdapter: MailListModuleAdapter
        private set

    lateinit var coCosConfigModuleAdapter: CoCosConfigModuleAdapter
        private set

    lateinit var featureManagerModuleAdapter: FeatureManagerModuleAdapter
        private set

    @JvmStatic
    fun init(
        context: Context,
        mailListModuleAdapter: MailListModuleAdapter,
        coCosConfigModuleAdapter: CoCosConfigModuleAdapter,
        featureManagerModuleAdapter: FeatureManagerModuleAdapter,
    ) {
        // Stores the application context, so an Activity passed in is not held by this
        // process-wide object.
        this.context = context.applicationContext
        this.mailListModuleAdapter = mailListModuleAdapter
        this.coCosConfigModuleAdapter = coCosConfigModuleAdapter
        this.featureManagerModuleAdapter = featureManagerModuleAdapter
    }
}
