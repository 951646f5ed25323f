package com.meltarix.android.pgp.trinity

import android.content.Context
import android.util.Pair
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryNetworkCommunicator
import com.meltarix.portal.android.lib.RequestException
import de.web.mobile.android.mail.R
import java.io.IOException
import java.io.InputStream

/**
 * Looks up public keys in the public key directory.
 */
class TrinityPGPPublicDirectoryServiceController(
    private val context: Context,
    private val communicator: PgpDirectoryNetworkCommunicator,
) {

    /**
     * The armored key rings the directory holds for [email], paired with the account that asked.
     * The caller closes the stream.
     */
    @Throws(IOException::class, RequestException::class)
    fun getPublicKeyFromPublicDirectoryByEmail(email: String, accountId: Long): Pair<Long, InputStream> {
        // execute blocks until the response arrives, so this must not run on the main thread.
        val response = communicator.getPublicKeys(email).execute()
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            // The error body is closed so its connection is released; the status code goes into
            // the message.
            response.errorBody()?.close()
            throw RequestException(context.getString(R.string.pgp_public_key_search_failed, response.code()), null)
        }
        return Pair(accountId, body.byteStream())
    }
}
