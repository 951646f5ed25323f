package com.meltarix.android.pgp.trinity.rest

import android.content.Context
import com.meltarix.portal.android.mail.account.data.AccountId
import de.web.mobile.android.mail.R
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The public key directory: the armored public key rings it holds for an address, none when it
 * holds no key.
 */
interface PgpDirectoryNetworkCommunicator {

    /**
     * A relative path, resolved against the base URL from resources.
     */
    @GET("keys")
    fun getPublicKeys(@Query("email") email: String): Call<ResponseBody>
}

/**
 * Hands out the public key directory's communicator. The directory is public: every account asks
 * it alike.
 */
class PgpCommunicatorProvider(private val context: Context, private val okHttpClient: OkHttpClient) {

    /**
     * accountId is ignored: every account gets the same directory client. Retrofit rejects a base
     * URL that does not end in "/".
     */
    @Suppress("UNUSED_PARAMETER")
    fun getPgpDirectoryNetworkCommunicator(accountId: AccountId): PgpDirectoryNetworkCommunicator =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.pgp_directory_base_url))
            .client(okHttpClient)
            .build()
            .create(PgpDirectoryNetworkCommunicator::class.java)
}
