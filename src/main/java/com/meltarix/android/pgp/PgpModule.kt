package com.meltarix.android.pgp

import android.content.Context
import com.meltarix.android.pgp.trinity.rest.PgpCommunicatorProvider
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient

/**
 * PGP module entry point. init must run before [pgpComponent] or [pgpModulePlugin] is read.
 */
object PgpModule {

    /**
     * What the PGP module asks of the app.
     */
    interface PgpModulePlugin {
        fun executeDecryptMail(
            mailId: Long,
            privateKeyPassword: String,
            onSuccess: (mailId: Long, decryptedBodyString: String) -> Unit,
            onError: (errorCode: Int) -> Unit
        ): Disposable
    }

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var pgpComponent: PgpComponent
        private set

    lateinit var pgpModulePlugin: PgpModulePlugin
        private set

    @JvmStatic
    fun init(context: Context, pgpModulePlugin: PgpModulePlugin, okHttpClient: OkHttpClient) {
        this.pgpModulePlugin = pgpModulePlugin
        // Only the application context is kept, so the component holds no activity alive.
        pgpComponent = PgpComponent(context.applicationContext, okHttpClient)
    }
}

/**
 * What the PGP module hands out.
 */
class PgpComponent internal constructor(private val context: Context, private val okHttpClient: OkHttpClient) {

    fun providePgpCommunicatorProvider() = PgpCommunicatorProvider(context, okHttpClient)
}
