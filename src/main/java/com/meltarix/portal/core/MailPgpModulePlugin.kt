/*
 * Runs mail decryption for the PGP module through the app's Rx command executor. It turns the
 * command's crypto result or execution error into the module's success or error callback. The
 * returned Disposable lets the caller cancel the run.
 */
package com.meltarix.portal.core

import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.controller.crypto.CryptoResult
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.ui.pgp.DecryptMailCommand

import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * Actually provide the PgpModule implementations
 */
class MailPgpModulePlugin(
    private val rxCommandExecutor: RxCommandExecutor
) : PgpModule.PgpModulePlugin {

    override fun executeDecryptMail(
        mailId: Long,
        privateKeyPassword: String,
        onSuccess: (mailId: Long, decryptedBodyString: String) -> Unit,
        onError: (errorCode: Int) -> Unit
    ): Disposable {
        val command = DecryptMailCommand(mailId, privateKeyPassword)
        return rxCommandExecutor.execute(
            command,
            { decryptMailCommand ->
                decryptMailCommand.cryptoResult?.let { cryptoResult ->
                    if (cryptoResult.resultCode == CryptoResult.RESULT_OK) {
                        // A successful result without a sanitized body still reports success, with
                        // an empty string.
                        onSuccess(mailId, decryptMailCommand.sanitizedBodyString ?: "")
                    } else {
                        // Non-OK result codes are forwarded unchanged; if cryptoResult is null,
                        // neither callback is called.
                        onError(cryptoResult.resultCode)
                    }

                }
            },
            { error ->
                Timber.e(error, "An error occurred during the decryption of the mail")
                // Executor errors are logged and collapsed into RESULT_ERROR, so the caller only
                // receives a code.
                onError(CryptoResult.RESULT_ERROR)
            }
        )
    }

}
